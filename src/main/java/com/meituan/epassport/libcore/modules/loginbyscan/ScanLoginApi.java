package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The sign-in service's scan-login endpoints: the phone, logged in with its token, reports the
 * login session a QR code names, then confirms (flag 1) or cancels (flag 2) it.
 */
public interface ScanLoginApi {
    @FormUrlEncoded
    @POST("/gw/scanLogin/appScan")
    Observable<EPassportApiResponse<NormalResponse>> appScan(@Field("token") String token,
            @Field("uniqueId") String uniqueId, @Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("/gw/scanLogin/confirm")
    Observable<EPassportApiResponse<NormalResponse>> confirmLogin(@Field("token") String token,
            @Field("flag") int flag, @Field("uniqueId") String uniqueId, @Field("uuid") String uuid);
}

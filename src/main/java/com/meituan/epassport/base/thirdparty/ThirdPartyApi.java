/*
 * Retrofit service of three form-encoded POST calls, each returning an Rx Observable of the shared
 * response wrapper and sending its map entries as form fields.
 */
package com.meituan.epassport.base.thirdparty;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Binding a WeChat or carrier identity to the account just logged in, and logging in with one.
 */
public interface ThirdPartyApi {
    @FormUrlEncoded
    @POST("/gw/thirdparty/bind")
    Observable<EPassportApiResponse<NormalResponse>> bindWeChat(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as bindWeChat with the same encoding; in this declaration only the
     * method name and the caller's params differ.
     */
    @FormUrlEncoded
    @POST("/gw/thirdparty/bind")
    Observable<EPassportApiResponse<NormalResponse>> bindCarrier(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/thirdparty/login")
    Observable<EPassportApiResponse<NormalResponse>> login(@FieldMap Map<String, String> params);
}

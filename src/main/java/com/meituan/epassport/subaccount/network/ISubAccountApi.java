/*
 * Retrofit-style declaration of the sub-account endpoints. Each method posts a form-encoded body,
 * built from the given map, to a fixed gateway path and returns an RxJava Observable of the result
 * wrapped in EPassportApiResponse. No request is sent until that Observable is subscribed.
 * SubAccountApiService implements this interface by delegating to a proxy of it.
 */
package com.meituan.epassport.subaccount.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.subaccount.modifysubaccount.model.SubAccountInfo;
import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsCheckSignMobileModel;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsSignUpSmsModel;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

public interface ISubAccountApi {

    /**
     * 获取子号详情
     */
    @FormUrlEncoded
    @POST("/gw/account/getSubAccountInfo")
    Observable<EPassportApiResponse<SubAccountInfo>> getSubAccountInfo(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * encoded = true marks the map's names and values as already URL-encoded, so Retrofit does not
     * encode them again; every method here uses the same setting.
     */
    @FormUrlEncoded
    @POST("/gw/rms/sendSignUpSmsCode")
    Observable<EPassportApiResponse<RmsSignUpSmsModel>> sendRmsSignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/rms/verifySignUpSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> verifySignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * This method returns the same result model as rmsSignUp below.
     */
    @FormUrlEncoded
    @POST("/gw/rms/checkSignMobile")
    Observable<EPassportApiResponse<RmsCheckSignMobileModel>> checkSignMobile(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/rms/signUp")
    Observable<EPassportApiResponse<RmsCheckSignMobileModel>> rmsSignUp(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 创建子号
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantCreateSubAccount")
    Observable<EPassportApiResponse<SubAccountModel>> createSubAccount(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * The result is only a NormalResponse, not the changed account data.
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantModifySubAccount")
    Observable<EPassportApiResponse<NormalResponse>> merchantModifySubAccount(
            @FieldMap(encoded = true) Map<String, String> params);
}

/*
 * Retrofit declaration of the account gateway endpoints. Every method is a form-url-encoded POST
 * resolved against the base URL set in ApiServiceFactory, and each returns an rx Observable of
 * EPassportApiResponse wrapping that endpoint's model. The body comes either from a
 * caller-supplied field map or from a single named field, token or accessToken.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NoSecretDataModel;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Maps marked FieldMap(encoded = true) are sent without further URL encoding, so the caller must
 * encode their values first. These are used by password login, mobile login, the login SMS and
 * voice code requests, and token refresh. The signup, signup SMS code and logout maps are encoded
 * by Retrofit. EPassportBaseApiService implements this same interface, so callers see identical
 * signatures with credential handling added.
 */
public interface IEpassportBaseApi {
    /**
     * 门户账号注册
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup")
    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(@FieldMap Map<String, String> params);

    /**
     * 门户账号登录
     */
    @FormUrlEncoded
    @POST("/gw/login/password")
    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * 门户账号短信以及语音登录
     */
    @FormUrlEncoded
    @POST("/gw/login/mobile")
    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * 门户账号短信登录获取验证码的接口
     */
    @FormUrlEncoded
    @POST("/gw/login/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * 门户账号注册获取验证码的接口
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(@FieldMap Map<String, String> params);

    /**
     * 门户账号语音登录获取验证码的接口
     */
    @FormUrlEncoded
    @POST("/gw/login/sendVoiceCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * 门户刷新TOKEN的接口
     */
    @FormUrlEncoded
    @POST("/gw/token/refresh")
    Observable<EPassportApiResponse<RefreshToken>> refreshToken(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * 门户logout的接口
     */
    @FormUrlEncoded
    @POST("/gw/logout")
    Observable<EPassportApiResponse<LogoutResult>> logout(@FieldMap Map<String, String> params);
    /*
     * 获取业务源接口
     * */
    @FormUrlEncoded
    @POST("/gw/login/getBizAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Field("token") String token);



    /**
     * 免密登录获取账号信息接口
     */
    @FormUrlEncoded
    @POST("gw/account/getAcctInfoV2")
    Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(@Field("accessToken") String accessToken);
}

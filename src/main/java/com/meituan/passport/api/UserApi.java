/*
 * Declares the form-encoded HTTP POST endpoints the passport client calls for mobile-carrier
 * one-key login, account-switch login, face-verification login, logout checks and token reset.
 * Each method maps its arguments onto form fields or URL query parameters, and most also take a
 * map whose entries are sent as extra form fields. Carrier logins return an RxJava Observable that
 * issues the request on subscription, while the others return a Call that the caller executes or
 * enqueues.
 */
package com.meituan.passport.api;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.LogoutResult;
import com.meituan.passport.pojo.ResetTokenData;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.response.FaceLoginApplyResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

/**
 * Lint flags uses of this interface from outside its own library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface UserApi {
    /**
     * The access token travels in the form body while uuid is appended to the URL query; this
     * endpoint names the application id field appid.
     */
    @POST(a = "v1/login/onekey/chinamobile")
    @FormUrlEncoded
    Observable<User> chinamobileLogin(@Field(a = "access_token") String accessToken, @Query(a = "uuid") String uuid,
            @Field(a = "fingerprint") String fingerprint, @Field(a = "appid") String appId, @Field(a = "request_code") String requestCode, @Field(a = "response_code") String responseCode, @Field(a = "ticket") String ticket, @FieldMap Map<String, Object> params);

    @POST(a = "v1/login/onekey/chinatelecom")
    @FormUrlEncoded
    Observable<User> chinatelecomLogin(@Field(a = "access_token") String accessToken, @Query(a = "uuid") String uuid,
            @Field(a = "fingerprint") String fingerprint, @Field(a = "appid") String appId, @Field(a = "request_code") String requestCode, @Field(a = "response_code") String responseCode, @Field(a = "ticket") String ticket, @FieldMap Map<String, Object> params);

    /**
     * Unlike the other two carriers, the v1 China Unicom endpoint sends the application id under
     * client_id instead of appid.
     */
    @POST(a = "v1/login/onekey/chinaunicom")
    @FormUrlEncoded
    Observable<User> chinaunicomLogin(@Field(a = "access_token") String accessToken, @Query(a = "uuid") String uuid,
            @Field(a = "fingerprint") String fingerprint, @Field(a = "client_id") String clientId, @Field(a = "request_code") String requestCode, @Field(a = "response_code") String responseCode, @Field(a = "ticket") String ticket, @FieldMap Map<String, Object> params);

    /**
     * The v2 Unicom call adds extra_token and operator form fields on top of the v1 set.
     */
    @POST(a = "v2/login/onekey/chinaunicom")
    @FormUrlEncoded
    Observable<User> chinaunicomLoginV2(@Field(a = "access_token") String accessToken, @Field(a = "extra_token") String extraToken,
            @Field(a = "operator") String operator, @Query(a = "uuid") String uuid, @Field(a = "fingerprint") String fingerprint,
            @Field(a = "client_id") String clientId, @Field(a = "request_code") String requestCode, @Field(a = "response_code") String responseCode,
            @Field(a = "ticket") String ticket, @FieldMap Map<String, Object> params);

    /**
     * The ticket and fingerprint are named fields sent alongside whatever entries params holds.
     */
    @FormUrlEncoded
    @POST(a = "v1/login/switch/login")
    Call<User> exchangeLogin(@FieldMap Map<String, Object> params, @Field(a = "ticket") String ticket, @Field(a = "fingerprint") String fingerprint);

    /**
     * Face endpoints name their codes requestCode and responseCode in camel case, unlike the
     * snake-case names used by the one-key logins.
     */
    @FormUrlEncoded
    @POST(a = "v2/login/verify/face/login")
    Call<User> faceLogin(@FieldMap Map<String, Object> params, @Field(a = "ticket") String ticket, @Field(a = "requestCode") String requestCode, @Field(a = "responseCode") String responseCode, @Field(a = "fingerprint") String fingerprint);

    /**
     * Shares the face-login parameter list but returns a FaceLoginApplyResult instead of a User.
     */
    @FormUrlEncoded
    @POST(a = "v2/login/verify/face/loginapply")
    Call<FaceLoginApplyResult> faceLoginApply(@FieldMap Map<String, Object> params, @Field(a = "ticket") String ticket, @Field(a = "requestCode") String requestCode, @Field(a = "responseCode") String responseCode, @Field(a = "fingerprint") String fingerprint);

    /**
     * With no field map, only these four named fields are sent.
     */
    @FormUrlEncoded
    @POST(a = "v1/logout/check")
    Call<LogoutResult> logoutCheckV1(@Field(a = "token") String token, @Field(a = "componentName") String componentName, @Field(a = "logoutScenes") String logoutScenes, @Field(a = "extraInfo") String extraInfo);

    /**
     * uuid is marked non-null and goes into the URL query, while fingerprint and the map entries
     * form the body.
     */
    @FormUrlEncoded
    @POST(a = "v1/logout/reset-token")
    Call<ResetTokenData> reportLogoutInfo(@Field(a = "fingerprint") String fingerprint, @Query(a = "uuid") @NonNull String uuid, @FieldMap Map<String, Object> params);
}

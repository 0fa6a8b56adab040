/*
 * Declares the HTTP endpoints that the SSO login flow calls, as a Retrofit interface.
 * RetrofitManager.getService(url) builds an implementation of it whose relative paths resolve
 * against that base URL, and every request passes through the manager's shared OkHttp client and
 * its interceptors. Each method returns an RxJava Observable that performs the call when it is
 * subscribed. The RxHelper transformers add exception mapping, scheduling and progress handling on
 * top. Objects marked @Body are serialized by the converter factory that getService registers.
 */
package com.meituan.ssologin.retrofit;

import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountChannelRequestDTO;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.AssociateAssistedRequestCodeRequestDTO;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.LogoutRequest;
import com.meituan.ssologin.entity.request.MobileAccountListReq;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileLoginSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileSmsCodeLoginRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileVoiceCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeSelectMobileAccountLoginReq;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.PwdAuthRequest;
import com.meituan.ssologin.entity.request.PwdLoginRequest;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.entity.response.EnableAccountResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation as a proxy, so adding an endpoint only takes a method with
 * an HTTP annotation and an Observable return type that the RxJava2 call adapter installed in
 * getService accepts.
 */
public interface NetService {
    /**
     * 获取默认登录方式
     */
    @GET("native/login/defaultLoginWays")
    Observable<LoginWaysResponse> queryDefaultLoginWays();

    /**
     * 获取用户登录方式
     */
    @GET("native/login/loginWays")
    Observable<LoginWaysResponse> queryLoginWays(@Query("mis") String mis);

    /**
     * sso检查用户信息
     */
    @PUT("native/login/checkMobile")
    Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(@Body CheckedPhoneAndMisRequest params);

    /**
     * 密码登录
     */
    @POST("native/mfa/login/pwd")
    Observable<LoginResponse> pwdLogin(@Body PwdLoginRequest request);

    /**
     * 密码认证登录
     */
    @POST("native/login/auth/pwd")
    Observable<LoginResponse> pwdAuth(@Body PwdAuthRequest request);

    /**
     * 获取加密秘钥
     */
    @POST("login/getEncryptionKey")
    Observable<EncryptionKeyResponse> getEncryptionKey(@Body PwdLoginRequest pwdLoginBO);

    /**
     * 通过短信登录
     */
    @POST("native/mfa/login/smsCode")
    Observable<LoginResponse> smsLogin(@Body SmsLoginRequest request);

    /**
     * 通过人脸验证-1
     */
    @POST("native/login/faceCode")
    Observable<YodaCodeResponse> getYodaRequestCode(@Body LoginUserVO userVO);

    /**
     * 辅助登录
     */
    @POST("native/login/auth/associateAssisted")
    Observable<LoginResponse> loginAssistResponse(@Body LoginUserVO request);

    /**
     * 验证人脸-2
     */
    @POST("native/trusted/device/auth/faceVerify")
    Observable<LoginResponse> chechDeviceYodaResponse(@Body LoginUserVO request);

    /**
     * 验证人脸-2
     */
    @POST("native/login/auth/faceVerify")
    Observable<LoginResponse> chechYodaResponse(@Body LoginUserVO request);

    /**
     * 获取可选账号列表
     */
    @POST("native/mobile/account/list")
    Observable<SelectAccountListResponse> listAccount(@Body MobileAccountListReq request);

    /**
     * 选择账号登录接口
     */
    @POST("native/mobile/select/account/login")
    Observable<LoginResponse> selectAccountLogin(@Body NativeSelectMobileAccountLoginReq request);

    /**
     * 选择账号接口是否可用
     */
    @GET("native/mobile/system/config")
    Observable<EnableAccountResponse> enableSelectAccountLogin(@Query("clientId") String clientId);

    /**
     * 获取账号第三方的渠道
     */
    @POST("native/third/auth/channel")
    Observable<AccountChannelResponseVO> getAccountChannelInfo(@Body AccountChannelRequestDTO request);

    /**
     * 第三方登录
     */
    @POST("native/third/auth/login")
    Observable<LoginResponse> checkThirdLogin(@Body AccountChannelLoginRequest request);

    /**
     * 获取图片验证码
     */
    @POST("native/login/captcha")
    Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(@Body CaptchaRequest request);

    /**
     * 检查图片验证码
     */
    @GET("native/login/captcha/check")
    Observable<CheckCaptchaResponse> checkCaptcha(@Query("account") String mis,
                                                        @Query("deviceId") String deviceId,
                                                        @Query("captcha") String captcha);

    /**
     * 发送短信登录验证码
     */
    @POST("native/login/sendSmsCode")
    Observable<SendSmsCodeResponse> sendLoginSmsCode(@Body SendSmsCodeRequest request);

    /**
     * 发送验证码
     */
    @POST("native/mobile/sendSmsCode")
    Observable<SendSmsCodeResponse> sendSmsCode(@Body NativeMobileLoginSmsCodeRequestDTO request);

    /**
     * 短信验证码登录
     */
    @POST("native/mobile/smscode/login")
    Observable<LoginResponse> smsLogin2(@Body NativeMobileSmsCodeLoginRequestDTO request);

    /**
     * 发送语音验证码
     */
    @POST("native/mobile/sendVoice")
    Observable<SendSmsCodeResponse> sendVoiceCode(@Body NativeMobileVoiceCodeRequestDTO request);

    /**
     * 获取账号列表
     */
    @POST("native/oauth/mobile/account/list")
    Observable<AccountListResponse> getAccountList(@Body AccountListRequestDTO request);

    /**
     * 切换账号
     */
    @POST("native/oauth/mobile/switch/account/login")
    Observable<LoginResponse> changeAccount(@Body AccountListRequestDTO request);

    /**
     * Takes no parameters. The request still carries every header that the client's first
     * interceptor adds: Date, the Authorization signature, version, client-type, scene-type,
     * platform and native-client-id.
     */
    @GET("native/switch/h5")
    Observable<DegradedResponse> getDegradedMethod();

    @GET("pass/captcha")
    Observable<IamImgCaptchaResponse> getIamImgCaptcha(@Query("deviceId") String deviceId);

    /**
     * The four pass/ endpoints each post one request object and share IamBaseResponse as their
     * reply type, so a caller tells success from failure by that response's content rather than by
     * its type.
     */
    @POST("pass/captcha/verify")
    Observable<IamBaseResponse> verifyIamImgCaptcha(@Body VerifyIamImgCaptchaRequest request);

    /**
     * Sends the SMS code for the pass/ flow. Its paired check is verifyIamSmsCaptcha on the same
     * path plus /verify.
     */
    @POST("pass/actions/send-sms-code")
    Observable<IamBaseResponse> sendIamSmsCaptcha(@Body SendIamSmsCaptchaRequest request);

    @POST("pass/actions/send-sms-code/verify")
    Observable<IamBaseResponse> verifyIamSmsCaptcha(@Body VerifyIamSmsCaptchaRequest request);

    /**
     * Has the same shape as the other pass/ calls: one body and an IamBaseResponse reply.
     */
    @POST("pass/actions/reset")
    Observable<IamBaseResponse> resetPassword(@Body ResetPasswordRequest request);

    /**
     * The u, uu and al values are passed in per call as request headers. They are added on top of
     * the headers that the interceptors attach, so each caller must supply them itself.
     */
    @POST("h5/xm/auth/approve")
    Observable<AuthH5ApproveResponse> getAuthApprove(@Body AuthH5ApproveRequest request, @Header("u") String u, @Header("uu") String uu, @Header("al") String al);

    /**
     * Takes the same u, uu and al header trio as getAuthApprove. getSsoIdAuth further down posts
     * the same TgcLoginRequest to the mfa variant of this path, without those headers.
     */
    @POST("native/oauth/tgcLogin")
    Observable<TgcLoginResponse> getSsoId(@Body TgcLoginRequest request, @Header("u") String u, @Header("uu") String uu, @Header("al") String al);


    /**
     * The response is typed as Object, so its body is not mapped to a response class of this
     * package.
     */
    @POST("native/oauth/tgcLogout")
    Observable<Object> logout(@Body LogoutRequest request);




    @GET("xa/device")
    @Headers("X-Requested-With:XMLHttpRequest")
    Observable<DeviceBaseResponse<DeviceListResponse>> queryDevices(@Header("Cookie") String cookie);

    @DELETE("xa/device/{deviceId}")
    @Headers("X-Requested-With:XMLHttpRequest")
    Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(@Header("Cookie") String cookie, @Path(value = "deviceId") String deviceId);

    /**
     * Verifies an SMS code for a trusted device. It sits under the same native/trusted/device/auth
     * prefix as the face check in chechDeviceYodaResponse.
     */
    @POST("native/trusted/device/auth/smsCode")
    Observable<LoginResponse> verifyCommonCaptcha(@Body NativeTrustedDeviceDTO nativeTrustedDeviceDTO);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segments of the base URL. smsLogin2 names the same relative path without the slash and sends
     * a body, while this method sends none.
     */
    @POST("/native/mobile/smscode/login")
    Observable<Object> getSmsCode();

    /**
     * Sends an SMS code through a separate native/send path, distinct from the login and mobile
     * send endpoints above. Like them, it replies with SendSmsCodeResponse.
     */
    @POST("native/send/smsCode")
    Observable<SendSmsCodeResponse> sendCommonSmsCode(@Body NativeCommonSmsCodeRequestDTO request);

    /**
     * Posts TgcLoginRequest to the mfa variant of tgcLogin without the u, uu and al headers that
     * getSsoId requires.
     */
    @POST("native/oauth/mfa/tgcLogin")
    Observable<TgcLoginResponse> getSsoIdAuth(@Body TgcLoginRequest request);

    /**
     * The body parameter is named code, but it carries a whole CheckTodoRequest. The reply is
     * parsed as a LoginResponse.
     */
    @POST("native/oauth/getAccessToken")
    Observable<LoginResponse>  checkTodoLogin(@Body CheckTodoRequest code);

    /**
     * Verifies an SMS code under native/login/auth, the same prefix as pwdAuth,
     * loginAssistResponse and chechYodaResponse.
     */
    @POST("native/login/auth/smsCode")
    Observable<LoginResponse> verifySmsCaptcha(@Body VerifySmsCaptchaRequest request);

    /**
     * Unlike most paths here, this one has no native/ prefix, so it resolves directly under the
     * base URL.
     */
    @POST("associateassisted/ticket")
    Observable<AssociateAssistedRequestCodeResponseVO>  checkAssisted(@Body AssociateAssistedRequestCodeRequestDTO code);
}

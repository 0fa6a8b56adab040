/*
 * Declares the login, account-recovery, phone-change, third-party binding, sign-up and sub-account
 * calls as a Retrofit service interface, whose implementation the Retrofit instance generates.
 * Each method sends a POST to a gateway path and returns an rx Observable of EPassportApiResponse
 * wrapping that call's model; with Retrofit's Rx adapter, the request is sent when the Observable
 * is subscribed. Most calls are form-encoded from a map of parameters; uploadFile is multipart and
 * sends a single part. Calls using FieldMap(encoded = true) expect values that are already
 * URL-encoded, because the library will not encode them again. Calls without that flag get their
 * values encoded by the library.
 */
package com.meituan.epassport.libcore.networkv2.retrofit;

import com.meituan.epassport.manage.customer.model.CheckPhoneInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.SubmitInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsCheckSignMobileModel;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsSignUpSmsModel;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NoSecretDataModel;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

import java.util.Map;

import rx.Observable;

public interface EPassportNewApi {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/gw/login/password")
    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(
            @FieldMap(encoded = true) Map<String, String> param);


    /**
     * 获取登录信息（无密信息）
     */
    @FormUrlEncoded
    @POST("gw/account/getAcctInfoV2")
    Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(@Field("accessToken") String accessToken);


    /**
     * 手机号找回用户信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfos")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回用户信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfosByAcct")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回：获取 requestCode
     */
    @FormUrlEncoded
    @POST("gw/customerAcctFind/getRequestCode")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(
            @FieldMap Map<String, String> param);

    /**
     * 验证密码
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPasswordLegal")
    Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(
            @FieldMap Map<String, String> param);

    /**
     * 校验手机号
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPhone")
    Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回：提交信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submit")
    Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(
            @FieldMap Map<String, Object> param);

    /**
     * 上传图片
     */
    @Multipart
    @POST("/gw/upload/native")
    Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(
            @Part aa.b fileInfo);

    /**
     * 识别营业执照
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/recognizeBusinessLicense")
    Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(
            @FieldMap Map<String, String> param);


    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/gw/login/mobile")
    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 获取短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 语音验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendVoiceCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 绑定手机号码
     */
    @FormUrlEncoded
    @POST("/gw/account/mobileBind")
    Observable<EPassportApiResponse<NormalResponse>> mobileBind(
            @FieldMap(encoded = true) Map<String, String> param);


    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/gw/third/wechat/thirdTokenLogin")
    Observable<EPassportApiResponse<TokenBaseModel>> loginByWX(
            @FieldMap Map<String, String> param);

    /**
     * 微信绑定
     */
    @FormUrlEncoded
    @POST("/gw/third/wechat/thirdTokenBind")
    Observable<EPassportApiResponse<NormalResponse>> bindWX(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 微信解绑
     */

    @FormUrlEncoded
    @POST("/gw/third/wechat/unbind")
    Observable<EPassportApiResponse<NormalResponse>> unBindWX(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 修改名字
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/name")
    Observable<EPassportApiResponse<NormalResponse>> modifyName(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 获取第三方绑定信息
     */
    @FormUrlEncoded
    @POST("/gw/third/bindInfo")
    Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：发送短信验证码到旧手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：校验旧手机号的短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：发送验证码到新手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/newPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：提交新手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/submit")
    Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(
            @FieldMap Map<String, String> param);

    /**
     * 账号注册
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup")
    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(
            @FieldMap Map<String, String> param);

    /**
     * 发送注册验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * RMS账号注册：发送注册验证码
     */
    @FormUrlEncoded
    @POST("/gw/rms/sendSignUpSmsCode")
    Observable<EPassportApiResponse<RmsSignUpSmsModel>> sendRmsSignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：校验验证码
     */
    @FormUrlEncoded
    @POST("/gw/rms/verifySignUpSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> verifySignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：校验签约手机号
     */
    @FormUrlEncoded
    @POST("/gw/rms/checkSignMobile")
    Observable<EPassportApiResponse<RmsCheckSignMobileModel>> checkSignMobile(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：提交注册信息
     */
    @FormUrlEncoded
    @POST("/gw/rms/signUp")
    Observable<EPassportApiResponse<RmsCheckSignMobileModel>> rmsSignUp(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 创建子账号
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantCreateSubAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> createSubAccount(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 绑定手机号：发送短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/bindPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

}

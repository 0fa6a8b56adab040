package com.meituan.epassport.libcore.networkv2.retrofit;

import com.meituan.epassport.libcore.modules.customerplatform.model.CheckPhoneInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.RecognizeLicenseInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.SubmitInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.modules.rmsaccount.model.RmsCheckSignMobileModel;
import com.meituan.epassport.libcore.modules.rmsaccount.model.RmsSignUpSmsModel;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NoSecretDataModel;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

import java.util.Map;

import rx.c;

public interface EPassportNewApi {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/gw/login/password")
    c<EPassportApiResponse<TokenBaseModel>> accountLogin(
            @FieldMap(encoded = true) Map<String, String> param);


    /**
     * 获取登录信息（无密信息）
     */
    @FormUrlEncoded
    @POST("gw/account/getAcctInfoV2")
    c<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(@Field("accessToken") String accessToken);


    /**
     * 手机号找回用户信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfos")
    c<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回用户信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfosByAcct")
    c<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回：获取 requestCode
     */
    @FormUrlEncoded
    @POST("gw/customerAcctFind/getRequestCode")
    c<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(
            @FieldMap Map<String, String> param);

    /**
     * 验证密码
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPasswordLegal")
    c<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(
            @FieldMap Map<String, String> param);

    /**
     * 校验手机号
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPhone")
    c<EPassportApiResponse<CheckPhoneInfo>> checkPhone(
            @FieldMap Map<String, String> param);


    /**
     * 账号找回：提交信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submit")
    c<EPassportApiResponse<SubmitInfo>> infoSubmit(
            @FieldMap Map<String, Object> param);

    /**
     * 上传图片
     */
    @Multipart
    @POST("/gw/upload/native")
    c<EPassportApiResponse<UploadFileInfo>> uploadFile(
            @Part MultipartBody.Part fileInfo);

    /**
     * 识别营业执照
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/recognizeBusinessLicense")
    c<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(
            @FieldMap Map<String, String> param);


    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/gw/login/mobile")
    c<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 获取短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendSmsCode")
    c<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 语音验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendVoiceCode")
    c<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 绑定手机号码
     */
    @FormUrlEncoded
    @POST("/gw/account/mobileBind")
    c<EPassportApiResponse<NormalResponse>> mobileBind(
            @FieldMap(encoded = true) Map<String, String> param);


    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/gw/third/wechat/thirdTokenLogin")
    c<EPassportApiResponse<TokenBaseModel>> loginByWX(
            @FieldMap Map<String, String> param);

    /**
     * 微信绑定
     */
    @FormUrlEncoded
    @POST("/gw/third/wechat/thirdTokenBind")
    c<EPassportApiResponse<NormalResponse>> bindWX(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 微信解绑
     */

    @FormUrlEncoded
    @POST("/gw/third/wechat/unbind")
    c<EPassportApiResponse<NormalResponse>> unBindWX(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 修改名字
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/name")
    c<EPassportApiResponse<NormalResponse>> modifyName(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 获取第三方绑定信息
     */
    @FormUrlEncoded
    @POST("/gw/third/bindInfo")
    c<EPassportApiResponse<ThirdBindInfo>> getBindInfo(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：发送短信验证码到旧手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/sendSmsCode")
    c<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：校验旧手机号的短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/verifySmsCode")
    c<EPassportApiResponse<NormalResponse>> verifyOldMobile(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：发送验证码到新手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/newPhone/sendSmsCode")
    c<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * 修改手机号：提交新手机号
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/submit")
    c<EPassportApiResponse<NormalResponse>> verifyNewMobile(
            @FieldMap Map<String, String> param);

    /**
     * 账号注册
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup")
    c<EPassportApiResponse<TokenBaseModel>> accountSignUp(
            @FieldMap Map<String, String> param);

    /**
     * 发送注册验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup/sendSmsCode")
    c<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(
            @FieldMap Map<String, String> param);

    /**
     * RMS账号注册：发送注册验证码
     */
    @FormUrlEncoded
    @POST("/gw/rms/sendSignUpSmsCode")
    c<EPassportApiResponse<RmsSignUpSmsModel>> sendRmsSignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：校验验证码
     */
    @FormUrlEncoded
    @POST("/gw/rms/verifySignUpSmsCode")
    c<EPassportApiResponse<NormalResponse>> verifySignUpSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：校验签约手机号
     */
    @FormUrlEncoded
    @POST("/gw/rms/checkSignMobile")
    c<EPassportApiResponse<RmsCheckSignMobileModel>> checkSignMobile(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * RMS账号注册：提交注册信息
     */
    @FormUrlEncoded
    @POST("/gw/rms/signUp")
    c<EPassportApiResponse<RmsCheckSignMobileModel>> rmsSignUp(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 创建子账号
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantCreateSubAccount")
    c<EPassportApiResponse<TokenBaseModel>> createSubAccount(
            @FieldMap(encoded = true) Map<String, String> param);

    /**
     * 绑定手机号：发送短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/bindPhone/sendSmsCode")
    c<EPassportApiResponse<NormalResponse>> sendBindSmsCode(
            @FieldMap(encoded = true) Map<String, String> param);

}

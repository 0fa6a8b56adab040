/*
 * Declares the form-encoded POST endpoints for account management: password change and recovery,
 * account-info and login-name edits, phone binding and rebinding, login device and log queries,
 * and a customer account-recovery flow with qualification lookup, license recognition, file upload
 * and legal-person checks. ApiServiceFactory returns an implementation of this interface, and
 * ManagerApiService fetches it and delegates to it. Every method returns an rx Observable of
 * EPassportApiResponse wrapping a typed payload, or NormalResponse where no specific model is
 * declared. All methods but uploadFile send url-encoded form fields, either from a map or from a
 * single named field, and uploadFile sends one multipart part.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.manage.customer.model.CheckPhoneInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.model.QualificationTypesInfo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.SubmitInfo;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

import java.util.Map;

import rx.Observable;

/**
 * Api service
 */
public interface IManagerApi {
    /**
     * Each entry of params becomes one form field of the request body, so the caller builds the
     * whole field set, and the reply carries only a NormalResponse status payload.
     */
    @FormUrlEncoded
    @POST(a = "gw/account/merchantModifyPassword")
    Observable<EPassportApiResponse<NormalResponse>> resetPassword(@FieldMap(a = true) Map<String, String> params);

    /**
     * Posts account-detail edits from the caller's map to /gw/account/modify/info, and no field
     * names are fixed here.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/modify/info")
    Observable<EPassportApiResponse<NormalResponse>>
    modifyAccountInfo(@FieldMap(a = true) Map<String, String> params);

    /**
     * Name change has its own /modify/name path rather than going through modifyAccountInfo, but
     * it uses the same map-to-form-fields shape.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/modify/name")
    Observable<EPassportApiResponse<NormalResponse>>
    modifyName(@FieldMap(a = true) Map<String, String> params);

    /**
     * Posts to /gw/account/reset/login, and like the modify calls above it returns only a status
     * payload.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/reset/login")
    Observable<EPassportApiResponse<NormalResponse>>
    resetLoginName(@FieldMap(a = true) Map<String, String> params);


    /**
     * Posts the binding fields to /gw/account/mobileBind, and its SMS companion, sendBindSmsCode,
     * is declared next.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/mobileBind")
    Observable<EPassportApiResponse<NormalResponse>>
    mobileBind(@FieldMap(a = true) Map<String, String> params);

    /**
     * Requests the bind SMS from /gw/account/bindPhone/sendSmsCode.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/bindPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    sendBindSmsCode(@FieldMap(a = true) Map<String, String> params);



    /**
     * Unlike the map-based calls, this sends a single form field named accessToken holding the
     * token argument and returns the account details as BizAccountInfo.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/getAcctInfoV2")
    Observable<EPassportApiResponse<BizAccountInfo>>
    getCurrentAccountInfo(@Field(a = "accessToken") String token);

    /**
     * Starts the /gw/modifyPhone group of old-phone send, old-phone verify, new-phone send and
     * submit, and its map, named requestCode, is posted as ordinary form fields. Its FieldMap
     * carries no a = true attribute, unlike the account calls above.
     */
    @FormUrlEncoded
    @POST(a = "/gw/modifyPhone/oldPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    sendOldMobileSmsCode(@FieldMap Map<String, String> requestCode);

    /**
     * Checks the old-phone SMS code at /gw/modifyPhone/oldPhone/verifySmsCode.
     */
    @FormUrlEncoded
    @POST(a = "/gw/modifyPhone/oldPhone/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    verifyOldMobile(@FieldMap Map<String, String> params);

    /**
     * Requests the new-phone SMS at /gw/modifyPhone/newPhone/sendSmsCode.
     */
    @FormUrlEncoded
    @POST(a = "/gw/modifyPhone/newPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    sendNewMobileSmsCode(@FieldMap Map<String, String> params);

    /**
     * Posts to /gw/modifyPhone/submit, the last path of the phone-change group.
     */
    @FormUrlEncoded
    @POST(a = "/gw/modifyPhone/submit")
    Observable<EPassportApiResponse<NormalResponse>>
    verifyNewMobile(@FieldMap Map<String, String> params);

    /**
     * Opens the password recovery group under /gw/account/merchantfindPassword, whose paths cover
     * the SMS send, its verification, a masked mobile and the reset.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindPassword/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    findPasswordSendSms(@FieldMap(a = true) Map<String, String> params);

    /**
     * Verifies the recovery SMS code and returns a status payload only.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindPassword/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    findPasswordVerifySms(@FieldMap(a = true) Map<String, String> params);


    /**
     * This is the only call in the recovery group with a typed payload, returning PhoneInfo from
     * the maskMobile path.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindPassword/maskMobile")
    Observable<EPassportApiResponse<PhoneInfo>>
    findPasswordGetMaskMobile(@FieldMap(a = true) Map<String, String> params);

    /**
     * Posts to the bare /merchantfindPassword path, with no suffix after it.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindPassword")
    Observable<EPassportApiResponse<NormalResponse>>
    findPasswordResetPassword(@FieldMap(a = true) Map<String, String> params);


    /**
     * Opens the account-and-password recovery group under /gw/account/merchantfindAccount.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindAccount/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    findAccAndPasswordSendSms(@FieldMap(a = true) Map<String, String> params);

    /**
     * Returns the account list as AccInfo from the bare merchantfindAccount path.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindAccount")
    Observable<EPassportApiResponse<AccInfo>>
    findAccAndPasswordGetAccountList(@FieldMap(a = true) Map<String, String> params);

    /**
     * Reset goes to merchantfindPasswordByTicket, a different path from the one
     * findPasswordResetPassword uses.
     */
    @FormUrlEncoded
    @POST(a = "/gw/account/merchantfindPasswordByTicket")
    Observable<EPassportApiResponse<NormalResponse>>
    findAccAndPasswordResetPassword(@FieldMap(a = true) Map<String, String> params);

    /**
     * Device queries take Map<String, Object>, so callers may put non-String values in the form
     * fields, and this one returns DeviceManageInfo.
     */
    @FormUrlEncoded
    @POST(a = "/gw/login/getLoginDevice")
    Observable<EPassportApiResponse<DeviceManageInfo>>
    getLoginDevice(@FieldMap(a = true) Map<String, Object> params);

    /**
     * Device logout takes a String map, unlike the two device queries around it.
     */
    @FormUrlEncoded
    @POST(a = "/gw/login/logoutByDevice")
    Observable<EPassportApiResponse<NormalResponse>>
    logoutByDevice(@FieldMap(a = true) Map<String, String> params);

    /**
     * Login history query that, like getLoginDevice, accepts Object values and returns
     * DeviceLogInfo.
     */
    @FormUrlEncoded
    @POST(a = "/gw/login/getLoginLog")
    Observable<EPassportApiResponse<DeviceLogInfo>>
    getLoginLog(@FieldMap(a = true) Map<String, Object> params);


    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getCustomerAcctInfos")
    Observable<EPassportApiResponse<CustomerAccountInfo>>
    getCustomerAcctInfos(@FieldMap Map<String, String> params);


    /**
     * Returns CategoryInfo, a model from the customerv2 package rather than the customer package
     * used by its neighbours.
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getFindCategory")
    Observable<EPassportApiResponse<CategoryInfo>>
    getFindCategory(@FieldMap Map<String, String> params);


    /**
     * 验证服务
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/verify")
    Observable<EPassportApiResponse<NormalResponse>>
    getFindVerify(@FieldMap Map<String, String> params);


    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/sendCustomerSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    sendCustomerSmsCode(@FieldMap Map<String, String> mobile);


    /**
     * 信息确认服务
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/submitVerifiyInfo")
    Observable<EPassportApiResponse<NormalResponse>>
    submitVerifiyInfo(@FieldMap Map<String, Object> params);


    /**
     * 手机换绑服务：发送短信验证码
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/sendNewPhoneSmsCode")
    Observable<EPassportApiResponse<NormalResponse>>
    sendNewPhoneSmsCode(@FieldMap Map<String, String> mobile);


    /**
     * 新手机提交服务
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/submitNewPhone")
    Observable<EPassportApiResponse<NormalResponse>>
    submitNewPhone(@FieldMap Map<String, Object> params);

    /**
     * Posts to /gw/customerAcctFind/getELicense and declares only a NormalResponse payload.
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getELicense")
    Observable<EPassportApiResponse<NormalResponse>>
    getELicense(@FieldMap Map<String, String> params);


    /**
     * 账号找回：获取主体类型
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getQualificationTypes")
    Observable<EPassportApiResponse<QualificationTypesInfo>>
    getQualificationTypes(@FieldMap Map<String, String> params);


    /**
     * 获取requestCode
     */
    @FormUrlEncoded
    @POST(a = "gw/customerAcctFind/getRequestCode")
    Observable<EPassportApiResponse<CustomerAccountInfo>>
    getRequestCode(@FieldMap Map<String, String> params);


    /**
     * 验证手机接口
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/checkPhone")
    Observable<EPassportApiResponse<CheckPhoneInfo>>
    checkPhone(@FieldMap Map<String, String> params);


    /**
     * 获得文件url
     *
     * @param params 文件上传Part
     */
    @Multipart
    @POST(a = "/gw/upload/native")
    Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(@Part aa.b params);


    /**
     * 文件进行OCR识别
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/recognizeBusinessLicense")
    Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(@FieldMap Map<String, String> params);


    /**
     * 提交商业信息表
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/submit")
    Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(@FieldMap Map<String, Object> params);

    /**
     * 根据accountId 获取accountList
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getCustomerAcctInfosByAcct")
    Observable<EPassportApiResponse<CustomerAccountInfo>>
    getCustomerAcctInfosByAcc(@FieldMap Map<String, String> params);


    /**
     * 验证选中的子账号密码
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/checkPasswordLegal")
    Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(@FieldMap Map<String, String> params);


    /**
     * Sends one form field named token, not accessToken as in getCurrentAccountInfo, to
     * /gw/login/getBizAccount and returns a TokenBaseModel.
     */
    @FormUrlEncoded
    @POST(a = "/gw/login/getBizAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Field(a = "token") String token);


    /**
     * 法人信息请求接口
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/getLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(@Field(a = "requestCode") String requestCode);


    /**
     * 法人信息验证接口
     */
    @FormUrlEncoded
    @POST(a = "/gw/customerAcctFind/verifyLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(@FieldMap Map<String, String> params);
}

/*
 * Implements IManagerApi as a lazily created singleton that forwards calls to the implementation
 * ApiServiceFactory returns for that interface. Each forwarding method does the same two steps: it
 * calls the same-named method on that implementation with its arguments unchanged, then passes the
 * resulting Observable through AccountRequestHelper.withCredentials and returns what that gives
 * back. The only state held is the singleton reference, and the delegate is looked up again on
 * every call through getApiService. The constructor is private, so callers reach the class only
 * through getInstance.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.util.AccountRequestHelper;
import com.meituan.epassport.base.util.Logger2;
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

import java.util.Map;

import rx.Observable;

/**
 * Manager Api Service
 *
 * @see    ApiServiceFactory#getService(Class)
 */
public class ManagerApiService implements IManagerApi {
    /**
     * Being volatile, the reference written in getInstance is seen by other threads only after the
     * object is fully constructed, so the unlocked first check cannot hand out a half-built
     * instance.
     */
    private static volatile ManagerApiService instance;

    /**
     * Kept private so that getInstance is the only way to create an instance, and there are no
     * fields to set up.
     */
    private ManagerApiService() {
    }

    /**
     * Uses double-checked locking: the unsynchronized check keeps calls lock-free after creation,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static ManagerApiService getInstance() {
        if (instance == null) {
            synchronized (ManagerApiService.class) {
                // A thread that waited on the lock while another created the instance finds it
                // non-null here and skips creation.
                if (instance == null) {
                    instance = new ManagerApiService();
                    // This runs only on the path that creates the instance, so the log line
                    // appears once.
                    Logger2.log("ManagerApiService","sdk version name:7.16.0");
                }
            }
        }
        // Once created, the same reference is returned to every caller.
        return instance;
    }

    /**
     * The delegate is fetched from ApiServiceFactory on each call rather than stored in a field,
     * so whatever the factory returns at call time is used.
     */
    private IManagerApi getApiService() {
        return ApiServiceFactory.getInstance().getService(IManagerApi.class);
    }

    /**
     * Password change forwards params to the gw/account/merchantModifyPassword endpoint, then
     * wraps the Observable the delegate built.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetPassword(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().resetPassword(params);
        // Every forwarding method ends with this call, so dropping it from one would make that
        // endpoint the only one whose Observable skips withCredentials.
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Account-info edit, with params reaching /gw/account/modify/info unchanged.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyAccountInfo(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().modifyAccountInfo(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Name change, forwarded to /gw/account/modify/name.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyName(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().modifyName(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Login-name reset at /gw/account/reset/login.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetLoginName(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().resetLoginName(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Phone binding, the counterpart of sendBindSmsCode, which posts to the bindPhone SMS path.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> mobileBind(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().mobileBind(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Bind SMS request, with the map forwarded unchanged.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().sendBindSmsCode(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * The token is passed through as the single accessToken field declared on the interface, and
     * the payload is BizAccountInfo.
     */
    @Override
    public Observable<EPassportApiResponse<BizAccountInfo>> getCurrentAccountInfo(String token) {
        Observable<EPassportApiResponse<BizAccountInfo>> observable =
                getApiService().getCurrentAccountInfo(token);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * First of four calls under /gw/modifyPhone; the map, named requestCode here as on the
     * interface, is forwarded whole.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(Map<String, String> requestCode) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().sendOldMobileSmsCode(requestCode);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Old-phone SMS verification at oldPhone/verifySmsCode.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().verifyOldMobile(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * New-phone SMS request at newPhone/sendSmsCode.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().sendNewMobileSmsCode(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Goes to /gw/modifyPhone/submit through the interface, the last of the phone-change paths.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().verifyNewMobile(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Password recovery SMS request under merchantfindPassword.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordSendSms(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().findPasswordSendSms(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Recovery SMS verification, which returns a status payload only.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordVerifySms(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().findPasswordVerifySms(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Returns the masked mobile as PhoneInfo, wrapped like the rest.
     */
    @Override
    public Observable<EPassportApiResponse<PhoneInfo>> findPasswordGetMaskMobile(Map<String, String> params) {
        Observable<EPassportApiResponse<PhoneInfo>> observable =
                getApiService().findPasswordGetMaskMobile(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Recovery reset at the bare merchantfindPassword path.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordResetPassword(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().findPasswordResetPassword(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Account-and-password recovery SMS request under merchantfindAccount.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordSendSms(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().findAccAndPasswordSendSms(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Account list for recovery, typed as AccInfo.
     */
    @Override
    public Observable<EPassportApiResponse<AccInfo>> findAccAndPasswordGetAccountList(Map<String, String> params) {
        Observable<EPassportApiResponse<AccInfo>> observable =
                getApiService().findAccAndPasswordGetAccountList(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Reset forwarded to merchantfindPasswordByTicket.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordResetPassword(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().findAccAndPasswordResetPassword(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * The Object-valued map goes unchanged to the device query, which returns DeviceManageInfo.
     */
    @Override
    public Observable<EPassportApiResponse<DeviceManageInfo>> getLoginDevice(Map<String, Object> params) {
        Observable<EPassportApiResponse<DeviceManageInfo>> observable =
                getApiService().getLoginDevice(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Device logout, which takes String values unlike its two neighbours.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> logoutByDevice(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().logoutByDevice(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Login log query with Object-valued params, returning DeviceLogInfo.
     */
    @Override
    public Observable<EPassportApiResponse<DeviceLogInfo>> getLoginLog(Map<String, Object> params) {
        Observable<EPassportApiResponse<DeviceLogInfo>> observable =
                getApiService().getLoginLog(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * First of the customerAcctFind calls, returning CustomerAccountInfo.
     */
    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(Map<String, String> params) {
        Observable<EPassportApiResponse<CustomerAccountInfo>> observable =
                getApiService().getCustomerAcctInfos(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Category lookup, typed as CategoryInfo.
     */
    @Override
    public Observable<EPassportApiResponse<CategoryInfo>> getFindCategory(Map<String, String> params) {
        Observable<EPassportApiResponse<CategoryInfo>> observable =
                getApiService().getFindCategory(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Verification call at customerAcctFind/verify, with a status payload only.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getFindVerify(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().getFindVerify(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Customer SMS request; the map is named mobile but is forwarded as is.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendCustomerSmsCode(Map<String, String> mobile) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().sendCustomerSmsCode(mobile);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Verification-info submit with an Object-valued map.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitVerifiyInfo(Map<String, Object> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().submitVerifiyInfo(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * New-phone SMS request under customerAcctFind, with the map forwarded as is.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewPhoneSmsCode(Map<String, String> mobile) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().sendNewPhoneSmsCode(mobile);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * New-phone submit with an Object-valued map.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitNewPhone(Map<String, Object> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().submitNewPhone(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * License request at getELicense, with a status payload only.
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getELicense(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> observable =
                getApiService().getELicense(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Qualification types, typed as QualificationTypesInfo.
     */
    @Override
    public Observable<EPassportApiResponse<QualificationTypesInfo>> getQualificationTypes(Map<String, String> params) {
        Observable<EPassportApiResponse<QualificationTypesInfo>> observable =
                getApiService().getQualificationTypes(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Request-code lookup, whose payload shares the CustomerAccountInfo model with
     * getCustomerAcctInfos.
     */
    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(Map<String, String> params) {
        Observable<EPassportApiResponse<CustomerAccountInfo>> observable =
                getApiService().getRequestCode(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Phone check, typed as CheckPhoneInfo.
     */
    @Override
    public Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(Map<String, String> params) {
        Observable<EPassportApiResponse<CheckPhoneInfo>> observable =
                getApiService().checkPhone(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * The only multipart call: the part argument is handed to the interface unchanged, and the
     * reply is wrapped like the form calls.
     */
    @Override
    public Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(aa.b params) {
        Observable<EPassportApiResponse<UploadFileInfo>> observable =
                getApiService().uploadFile(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * License recognition at recognizeBusinessLicense, typed as RecognizeLicenseInfo.
     */
    @Override
    public Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(Map<String, String> params) {
        Observable<EPassportApiResponse<RecognizeLicenseInfo>> observable =
                getApiService().recognizeLicense(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Form submit with an Object-valued map, returning a SubmitInfo payload.
     */
    @Override
    public Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(Map<String, Object> params) {
        Observable<EPassportApiResponse<SubmitInfo>> observable =
                getApiService().infoSubmit(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Account list looked up by account, again returning CustomerAccountInfo.
     */
    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(Map<String, String> params) {
        Observable<EPassportApiResponse<CustomerAccountInfo>> observable =
                getApiService().getCustomerAcctInfosByAcc(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Password check at checkPasswordLegal, whose payload is CustomerAccountInfo rather than a
     * status-only response.
     */
    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(Map<String, String> params) {
        Observable<EPassportApiResponse<CustomerAccountInfo>> observable =
                getApiService().verifyPassword(params);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * The token is sent as the single field named token to /gw/login/getBizAccount, yielding a
     * TokenBaseModel.
     */
    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String token) {
        Observable<EPassportApiResponse<TokenBaseModel>> observable =
                getApiService().getBgSources(token);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * The only customerAcctFind call taking one String: the request code goes out as the
     * requestCode field.
     */
    @Override
    public Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(String requestCode) {
        Observable<EPassportApiResponse<LegalPersonInfo>> observable =
                getApiService().getLegalPersonInfo(requestCode);
        return AccountRequestHelper.withCredentials(observable);
    }

    /**
     * Legal-person verification, the last of the forwarded calls, returning a
     * LegalPersonResultInfo payload.
     */
    @Override
    public Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(Map<String, String> params) {

        Observable<EPassportApiResponse<LegalPersonResultInfo>> observable =
                getApiService().verifyLegalPersonInfo(params);
        return AccountRequestHelper.withCredentials(observable);
    }
}

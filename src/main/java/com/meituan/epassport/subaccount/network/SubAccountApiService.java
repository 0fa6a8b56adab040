/*
 * Lazily created, process-wide singleton that exposes the sub-account endpoints. Each method gets
 * the ISubAccountApi proxy from ApiServiceFactory, calls the matching endpoint and passes the
 * resulting Observable through AccountRequestHelper.withCredentials before returning it. Because
 * the class implements the same interface it delegates to, callers can use it in place of the raw
 * proxy. No request starts until the returned Observable is subscribed.
 */
package com.meituan.epassport.subaccount.network;

import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.util.AccountRequestHelper;
import com.meituan.epassport.base.util.Logger2;
import com.meituan.epassport.subaccount.modifysubaccount.model.SubAccountInfo;
import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsCheckSignMobileModel;
import com.meituan.epassport.subaccount.rmsaccount.model.RmsSignUpSmsModel;

import java.util.Map;

import rx.Observable;

public class SubAccountApiService implements ISubAccountApi {
    /**
     * volatile so that the double-checked read in getInstance cannot see a reference to a partly
     * built object.
     */
    private static volatile SubAccountApiService instance;

    private SubAccountApiService() {
    }

    public static SubAccountApiService getInstance() {

        // The first unsynchronized check skips locking once the instance exists. The second check,
        // inside the lock, stops two threads that both passed the first check from creating two
        // instances.
        if (instance == null) {
            synchronized (SubAccountApiService.class) {
                if (instance == null) {
                    instance = new SubAccountApiService();
                    // This runs only when the instance is first created, so the version line is
                    // logged once per process.
                    Logger2.log("SubAccountApiService",
                            "sdk version name:7.16.0");
                }
            }
        }

        return instance;
    }

    /**
     * The proxy is requested from the factory on every call instead of being cached in a field.
     */
    private ISubAccountApi getApi() {
        return ApiServiceFactory.getInstance().getService(ISubAccountApi.class);
    }


    @Override
    public Observable<EPassportApiResponse<SubAccountModel>> createSubAccount(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().createSubAccount(params));
    }

    @Override
    public Observable<EPassportApiResponse<SubAccountInfo>> getSubAccountInfo(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().getSubAccountInfo(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> merchantModifySubAccount(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().merchantModifySubAccount(params));
    }

    @Override
    public Observable<EPassportApiResponse<RmsSignUpSmsModel>> sendRmsSignUpSmsCode(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().sendRmsSignUpSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifySignUpSmsCode(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().verifySignUpSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<RmsCheckSignMobileModel>> checkSignMobile(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().checkSignMobile(params));
    }

    @Override
    public Observable<EPassportApiResponse<RmsCheckSignMobileModel>> rmsSignUp(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().rmsSignUp(params));
    }
}

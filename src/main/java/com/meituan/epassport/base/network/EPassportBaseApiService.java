/*
 * Process-wide implementation of IEpassportBaseApi. Each call is forwarded to the Retrofit proxy
 * for the same interface, and the resulting Observable is wrapped with
 * AccountRequestHelper.withCredentials. Each method first fetches the proxy through
 * ApiServiceFactory.getService, which also re-applies the NV-or-OkHttp choice to the shared call
 * factory, and then builds the request Observable. On subscription, the wrapper reads the account
 * name and token from the account provider and stores them in the params holder. Only after that
 * does it subscribe to the request Observable. BgSourcesRequest and LogoutRequest2 consume these
 * Observables.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NoSecretDataModel;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.util.AccountRequestHelper;
import com.meituan.epassport.base.util.Logger2;

import java.util.Map;

import rx.Observable;

public class EPassportBaseApiService implements IEpassportBaseApi {
    private static volatile EPassportBaseApiService instance;

    private EPassportBaseApiService() {

    }

    /**
     * Double-checked locking on the volatile field; the version line is logged once, when the
     * instance is first created.
     */
    public static EPassportBaseApiService getInstance() {
        if (instance == null) {
            synchronized (EPassportBaseApiService.class) {
                if (instance == null) {
                    instance = new EPassportBaseApiService();
                    Logger2.log("EpassportBaseApiService", "sdk version name:7.16.0");
                }
            }
        }
        return instance;
    }

    /**
     * Looked up per request instead of stored, so each request re-applies the current NV-or-OkHttp
     * setting; the proxy itself comes from ApiServiceFactory's per-class cache.
     */
    private IEpassportBaseApi getApi() {
        return ApiServiceFactory.getInstance().getService(IEpassportBaseApi.class);
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().accountSignUp(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> params) {
        // The explicit type witness gives the same result as the inferred form used by the other
        // methods.
        return AccountRequestHelper.<EPassportApiResponse<TokenBaseModel>>withCredentials(getApi().accountLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().mobileLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().sendLoginSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().sendSignUpSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().sendLoginVoiceCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<RefreshToken>> refreshToken(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().refreshToken(params));
    }

    @Override
    public Observable<EPassportApiResponse<LogoutResult>> logout(Map<String, String> params) {
        return AccountRequestHelper.withCredentials(getApi().logout(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String token){
        return AccountRequestHelper.withCredentials(getApi().getBgSources(token));
    }

    /**
     * 免密登录获取账号信息接口
     */
    @Override
    public Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(String accessToken) {
        return AccountRequestHelper.withCredentials(getApi().noSecretLoginAccountInfo(accessToken));
    }
}

/*
 * Drives the login screen: each public entry turns user input into a parameter map, records which
 * third-party bind (if any) should follow, and sends an account, mobile, SMS or voice request
 * through Rx chains that run on the io scheduler and report back on the main thread. The fields
 * wxCode, nationTicket and thirdPartyType are written by the entry methods before the request and
 * read later in the success and error callbacks, so a newer call overwrites what an older
 * in-flight request will see. Error handlers can re-issue a request with a new map, and every
 * subscription lands in one composite that clear() cancels.
 */
package com.meituan.epassport.base.login;

import android.text.TextUtils;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.captcha.CaptchaErrorHandler;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.IEpassportBaseApi;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseMapper;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.thirdparty.AppIdProvider;
import com.meituan.epassport.base.thirdparty.ThirdPartyApi;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.Logger2;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens to user actions from the UI ({@link LoginView}), retrieves the data and updates
 * the UI as required.
 */
public class LoginPresenter implements LoginActions {

    /**
     * The screen being driven; the constructor rejects null, so every callback dereferences it
     * without a guard.
     */
    private final LoginView view;

    private final IEpassportBaseApi api;

    /**
     * May be null, because the one-argument constructor passes null when third-party features are
     * off; both bind methods then return early, so the login itself still completes.
     */
    private final ThirdPartyApi thirdPartyApi;

    /**
     * Holds every chain started here, including retries and bind calls, so clear() can cancel all
     * of them at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    // 绑定第三方是原始微信code
    private String wxCode;

    // 绑定第三方是原始电信ticket
    private String nationTicket;

    // 三方登录类型
    private String thirdPartyType = "THIRDPARTY_DEFAULT";

    /**
     * Uses the shared API singleton; the third-party API is looked up only when the feature flag
     * is on, otherwise null is passed.
     */
    public LoginPresenter(LoginView view) {
        this(view, EPassportBaseApiService.getInstance(), ThirdPartyFeatures.isEnabled() ? ThirdPartyFeatures.getApi() : null);
    }

    /**
     * Fails fast on a null view since every method calls into it; api and thirdPartyApi are stored
     * as given without checks.
     */
    public LoginPresenter(LoginView view, IEpassportBaseApi api, ThirdPartyApi thirdPartyApi) {
        if (view == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.view = view;
        this.api = api;
        this.thirdPartyApi = thirdPartyApi;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop(boolean finishing) {

    }

    /**
     * The remember-password flag travels inside the info object and later decides whether the
     * password is stored or cleared.
     */
    @Override
    public void loginWithAccount(String loginName, String loginPass, boolean isRememberPass, int interCode) {
        AccountInfoNew accountInfo;
        accountInfo = new AccountInfoNew(loginName, loginPass, isRememberPass, interCode);
        doAccountLogin(accountInfo);
    }

    private void doAccountLogin(final AccountInfoNew accountInfo) {
        // Checked first so no spinner or request starts while the host activity is unusable.
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        // Resetting the type means a bind left over from an earlier WeChat or carrier attempt is
        // not run after this plain login.
        thirdPartyType = "THIRDPARTY_DEFAULT";

        if (accountInfo == null) {
            return;
        }
        Map<String, String> params = accountInfo.createPostMap();
        postAccountLogin(accountInfo, params);
    }

    /**
     * Shared by plain, WeChat and carrier account login and by both retry paths; thirdPartyType
     * must already be set, because onNext reads it to choose the bind.
     */
    private void postAccountLogin(final AccountInfoNew accountInfo, final Map<String, String> params) {
        Logger2.reportStart(1);
        view.showLoading();

        // Order matters: the request runs on io and the response is mapped there, then everything
        // after observeOn (both error handlers, both filters, the callbacks) runs on the main
        // thread where the view may be touched. The first onErrorResumeNext sees the original
        // error; the second sees only an error from the Observable the first returned. A response
        // either filter rejects never reaches onNext.
        subscriptions.add(api.accountLogin(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .map(ResponseMapper.create())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> accountLoginFallback(params, accountInfo, e))
                .onErrorResumeNext(e -> accountLoginRetry(params, accountInfo, e))
                .filter(response -> filterAccountResult(response))
                .filter(response -> filterAccountNeedsVerify(response))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> response) {
                        Logger2.reportSuccess(1);
                        view.hideLoading();

                        // The token is read only when both data and access token exist; without
                        // them no bind and no bind-mobile prompt happen, yet the token store and
                        // onLoginSuccess below still run.
                        if ((response.getData() != null) && (response.getData().getAccessToken() != null)) {
                            String accessToken = response.getData().getAccessToken().getAccessToken();

                            // Example: after loginWithWeChat the type is THIRDPARTY_WX, so the new
                            // access token is sent with the stored wxCode; THIRDPARTY_DEFAULT
                            // binds nothing.
                            if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                bindWeChatToken(accessToken);
                            } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                bindCarrierToken(accessToken);
                            }


                            // A need-change flag asking for a mobile bind hands the original
                            // account info and the new token to the view; onLoginSuccess is still
                            // called afterwards.
                            if ((response.getData().getNeedChange() != null) && response.getData().getNeedChange().isNeedBindMobile()) {
                                view.onNeedBindMobile(accountInfo, accessToken);
                            }
                        }

                        TokenStore.saveToken(response.getData());
                        // Remembering stores name and password together; not remembering clears
                        // any password stored earlier under this login name.
                        if (accountInfo.isRememberPassword()) {
                            TokenStore.saveAccount(accountInfo.getLogin(), accountInfo.getPassword());
                        } else {
                            TokenStore.clearPassword(accountInfo.getLogin());
                        }
                        view.onLoginSuccess(response.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Reached only when the error-resume stages did not absorb the failure;
                        // the same tag as reportStart pairs the start and failure reports.
                        Logger2.reportFailure(1, throwable);

                        view.hideLoading();
                        view.onLoginFailed(throwable);
                    }
                })));
    }

    /**
     * Hides the spinner, then lets ErrorRetryHelper decide; the Observable it returns replaces the
     * failed stream, and the lambda lets it restart the account login with the map it supplies.
     */
    private <T> Observable<T> accountLoginFallback(Map params, final AccountInfoNew accontInfo, Throwable e) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params,
                params1 -> resumeAccountLogin(accontInfo, params1));
    }

    /**
     * Unchecked because the helper hands back a raw Map that postAccountLogin takes as Map<String,
     * String>.
     */
    @SuppressWarnings("unchecked")
    private void resumeAccountLogin(AccountInfoNew accontInfo, Map params) {
        postAccountLogin(accontInfo, params);
    }

    /**
     * Second error stage: CaptchaErrorHandler receives the same params and can re-run the account
     * login through retryAccountLogin.
     */
    private <T> Observable<T> accountLoginRetry(Map params, final AccountInfoNew accontInfo, Throwable e) {
        view.hideLoading();
        return CaptchaErrorHandler.handleError(view.getFragmentActivity(),
                e, params, params1 -> retryAccountLogin(accontInfo, params1));
    }

    @SuppressWarnings("unchecked")
    private void retryAccountLogin(AccountInfoNew accontInfo, Map params) {
        postAccountLogin(accontInfo, params);
    }

    /**
     * Passes view::onLoginSuccess along with the response to the shared helper; a false result
     * drops the response before onNext.
     */
    private Boolean filterAccountResult(EPassportApiResponse response) {
        return ResponseTransformer.filterAccountResult(view, response, view::onLoginSuccess);
    }

    /**
     * Applied only to responses the first filter kept, with the same contract.
     */
    private Boolean filterAccountNeedsVerify(EPassportApiResponse response) {
        return ResponseTransformer.filterAccountNeedsVerify(view, response, view::onLoginSuccess);
    }

    @Override
    public void loginWithMobile(int interCode, String mobile, String smsCode, String verifyType) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        // Clears any pending third-party bind before the plain mobile login is sent.
        thirdPartyType = "THIRDPARTY_DEFAULT";
        MobileInfoNew mobileLoginInfo = new MobileInfoNew(interCode, mobile, smsCode, verifyType, false);
        Map<String, String> params = mobileLoginInfo.createPostMap();
        doMobileLogin(params);
    }

    /**
     * Mirrors the account chain with the same thread order and two error stages, but retries call
     * back into this method with the new map, and onError also reads server codes. The params map
     * is captured so a switch prompt can rebuild the mobile info from it.
     */
    private void doMobileLogin(Map<String, String> params) {
        Logger2.reportStart(2);
        view.showLoading();

        subscriptions.add(api.mobileLogin(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .map(ResponseMapper.create())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> mobileLoginFallback(params, e))
                .onErrorResumeNext(e -> mobileLoginRetry(params, e))
                .filter(response -> filterMobileResult(response))
                .filter(response -> filterMobileNeedsVerify(response))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<MobileSwitchResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<MobileSwitchResponse> response) {
                        Logger2.reportSuccess(2);
                        view.hideLoading();

                        // Same bind choice as the account path; no bind-mobile check is made here.
                        if ((response.getData() != null) && (response.getData().getAccessToken() != null)) {
                            String accessToken = response.getData().getAccessToken().getAccessToken();

                            if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                bindWeChatToken(accessToken);
                            } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                bindCarrierToken(accessToken);
                            }
                        }

                        //手机号登录，只存储Token
                        TokenStore.saveToken(response.getData());
                        // Only the token is saved; unlike the account path, nothing about a
                        // password is stored or cleared.
                        view.onLoginSuccess(response.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // onLoginFailed at the end runs in every case, after any extra view calls
                        // chosen by the server code below.
                        Logger2.reportFailure(2, throwable);
                        view.hideLoading();
                        // 根据服务端错误码通知界面
                        if (throwable instanceof ServerException) {
                            ServerException serverException = (ServerException) throwable;
                            // Code 1046 with a MobileSwitchResponse payload asks the view to
                            // switch mobile; the ticket is the stored wxCode or nationTicket for
                            // the current type, or an empty string for THIRDPARTY_DEFAULT. Code
                            // 1004 instead passes the server message to onVerifyWayError.
                            if (serverException.code == 1046) {
                                Object data = serverException.getData();
                                if (data instanceof MobileSwitchResponse) {
                                    String ticket = "";
                                    if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                        ticket = wxCode;
                                    } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                        ticket = nationTicket;
                                    }
                                    view.onNeedSwitchMobile(new MobileInfoNew(params), (MobileSwitchResponse) data,
                                            thirdPartyType, ticket);
                                }
                            } else if (serverException.code == 1004) {
                                String verifyWay = serverException.getMessage();
                                view.onVerifyWayError(verifyWay);
                            }
                        }
                        view.onLoginFailed(throwable);
                    }
                })));
    }

    /**
     * Hides the spinner and lets ErrorRetryHelper resume by calling doMobileLogin again with the
     * map it supplies.
     */
    private <T> Observable<T> mobileLoginFallback(Map params, Throwable e) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params,
                params1 -> doMobileLogin(params1));
    }

    /**
     * Second error stage for the mobile login, resuming through doMobileLogin the same way.
     */
    private <T> Observable<T> mobileLoginRetry(Map params, Throwable e) {
        view.hideLoading();
        return CaptchaErrorHandler.handleError(view.getFragmentActivity(),
                e, params, params1 -> doMobileLogin(params1));
    }

    /**
     * Same filter contract as the account path, using the mobile variants of the helper.
     */
    private Boolean filterMobileResult(EPassportApiResponse response) {
        return ResponseTransformer.filterMobileResult(view, response, view::onLoginSuccess);
    }

    private Boolean filterMobileNeedsVerify(EPassportApiResponse response) {
        return ResponseTransformer.filterMobileNeedsVerify(view, response, view::onLoginSuccess);
    }

    /**
     * Same account request as a plain login, but the stored wxCode makes a successful login bind
     * the WeChat account to the returned token.
     */
    @Override
    public void loginWithWeChat(String loginName, String loginPass, boolean isRememberPass, int interCode, String wxCode) {
        AccountInfoNew accountInfo;
        accountInfo = new AccountInfoNew(loginName, loginPass, isRememberPass, interCode);
        doWeChatLogin(accountInfo, wxCode);
    }

    private void doWeChatLogin(final AccountInfoNew accountInfo, String wxCode) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        // Stored before the request so the success callback can read them; these values stay until
        // another entry method overwrites them.
        this.wxCode = wxCode;
        thirdPartyType = "THIRDPARTY_WX";

        if (accountInfo == null) {
            return;
        }

        Map<String, String> params = accountInfo.createPostMap();
        postAccountLogin(accountInfo, params);
    }

    @Override
    public void loginWithCarrier(String loginName, String loginPass, boolean isRememberPass, int interCode, String ticket) {
        AccountInfoNew accountInfo;
        accountInfo = new AccountInfoNew(loginName, loginPass, isRememberPass, interCode);
        doCarrierLogin(accountInfo, ticket);
    }

    private void doCarrierLogin(final AccountInfoNew accountInfo, String ticket) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        // Kept for bindCarrierToken, which sends it as the ticket once the account login succeeds.
        nationTicket = ticket;
        thirdPartyType = "THIRDPARTY_NATION";

        if (accountInfo == null) {
            return;
        }

        Map<String, String> params = accountInfo.createPostMap();
        postAccountLogin(accountInfo, params);
    }

    /**
     * Mobile login followed by a WeChat bind; uses the three-argument MobileInfoNew, so no verify
     * type is given here.
     */
    @Override
    public void loginMobileWeChat(int interCode, String mobile, String smsCode, String wxCode) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        this.wxCode = wxCode;
        thirdPartyType = "THIRDPARTY_WX";

        MobileInfoNew mobileLoginInfo = new MobileInfoNew(interCode, mobile, smsCode);
        Map<String, String> params = mobileLoginInfo.createPostMap();
        doMobileLogin(params);
    }

    /**
     * Like loginMobileWeChat but with an explicit verify type.
     */
    @Override
    public void loginMobileWeChatCode(int interCode, String mobile, String smsCode, String verifyType, String wxCode) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        this.wxCode = wxCode;
        thirdPartyType = "THIRDPARTY_WX";

        MobileInfoNew mobileLoginInfo = new MobileInfoNew(interCode, mobile, smsCode, verifyType, false);
        Map<String, String> params = mobileLoginInfo.createPostMap();
        doMobileLogin(params);
    }


    /**
     * Mobile login followed by a carrier bind; nationTicket is read by bindCarrierToken after
     * success, or handed to the view on a switch prompt.
     */
    @Override
    public void loginMobileCarrier(int interCode, String mobile, String smsCode, String verifyType, String ticket) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        nationTicket = ticket;
        thirdPartyType = "THIRDPARTY_NATION";

        MobileInfoNew mobileLoginInfo = new MobileInfoNew(interCode, mobile, smsCode, verifyType, false);
        Map<String, String> params = mobileLoginInfo.createPostMap();
        doMobileLogin(params);
    }

    /**
     * Runs only after a successful login with type THIRDPARTY_WX; returns silently when the
     * activity is invalid, no WeChat code was stored, or no third-party API exists. Its outcome
     * goes only to the view's bind callbacks and does not undo the finished login.
     */
    private void bindWeChatToken(String accessToken) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        if (TextUtils.isEmpty(wxCode)) {
            return;
        }

        if (thirdPartyApi == null) {
            return;
        }

        // The app id comes from AppIdProvider for the current activity, whereas the carrier bind
        // reads app and org ids from the global config.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("code", wxCode);
        params.put("appid", AppIdProvider.getAppId(view.getFragmentActivity()));
        params.put("thirdCategory", "WECHAT_MOBILE_APP");

        // No error-resume stage here, so any failure goes straight to onBindWeChatFailed.
        subscriptions.add(thirdPartyApi.bindWeChat(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.onBindWeChatSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.onBindWeChatFailed(throwable);
                    }
                })));
    }

    /**
     * Carrier counterpart of the WeChat bind, reached only after a successful login with type
     * THIRDPARTY_NATION.
     */
    private void bindCarrierToken(String accessToken) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        if (thirdPartyApi == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("ticket", nationTicket);
        params.put("appid", ConfigHolder.INSTANCE.getConfig().getAppId());
        params.put("orgId", ConfigHolder.INSTANCE.getConfig().getOrgId());
        params.put("thirdCategory", "CT_DID_APP");

        subscriptions.add(thirdPartyApi.bindCarrier(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.onBindCarrierSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.onBindCarrierFailed(throwable);
                    }
                })));
    }

    /**
     * Builds the code request from country code and number; nothing is shown or sent while the
     * activity is invalid.
     */
    @Override
    public void sendSmsCode(int interCode, String mobileNumber) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        SmsInfo smsInfo = SmsInfo.createInfo(interCode, mobileNumber);
        Map<String, String> params = smsInfo.createPostMap();
        doSendSmsCode(params);
    }

    /**
     * Uses the same SmsInfo map as the SMS request; only the endpoint differs.
     */
    @Override
    public void sendVoiceCode(int interCode, String mobileNumber) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        SmsInfo smsInfo = SmsInfo.createInfo(interCode, mobileNumber);
        Map<String, String> params = smsInfo.createPostMap();
        doSendVoiceCode(params);
    }

    /**
     * One error stage only: ErrorRetryHelper can re-send through doSendSmsCode; success and
     * failure both hide the spinner before telling the view.
     */
    private void doSendSmsCode(Map<String, String> params) {
        view.showLoading();
        subscriptions.add(api.sendLoginSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> smsCodeFallback(params, e))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        Logger2.reportSmsSent();
                        view.hideLoading();
                        view.onSendSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger2.reportSmsFailure(throwable);
                        view.hideLoading();
                        view.onSendSmsFailed(throwable);
                    }
                })));
    }

    private <T> Observable<T> smsCodeFallback(Map params, Throwable e) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params,
                params1 -> doSendSmsCode(params1));
    }

    /**
     * Reports success and failure through the SMS callbacks, and does not call the Logger2 SMS
     * hooks.
     */
    private void doSendVoiceCode(Map<String, String> params) {
        view.showLoading();
        subscriptions.add(api.sendLoginVoiceCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> voiceCodeFallback(params, e))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        view.hideLoading();
                        view.onSendSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoading();
                        view.onSendSmsFailed(throwable);
                    }
                })));
    }

    private <T> Observable<T> voiceCodeFallback(Map params, Throwable e) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params,
                params1 -> doSendVoiceCode(params1));
    }

    /**
     * Cancels every pending request, retry and bind; CompositeSubscription.clear keeps the
     * composite usable, so later calls can still add to it.
     */
    @Override
    public void clear() {
        subscriptions.clear();
    }
}

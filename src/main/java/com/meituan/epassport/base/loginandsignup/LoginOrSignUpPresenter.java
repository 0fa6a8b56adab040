/*
 * Drives the SMS or voice code flow that ends in a login or a sign-up for one phone number.
 * Requesting a code records the number. The server's isExist answer then sets loginStep to 1
 * (registered, log in) or 2 (not registered, sign up). dispatchLogin uses loginStep to pick the
 * mobile-login or sign-up request, or it prompts for a code while loginStep is 0. The code, login
 * and sign-up requests run on the io scheduler, deliver on the main thread and route errors
 * through ErrorRetryHelper with a retry of the same request. All requests are held in one
 * CompositeSubscription. For third-party logins, a successful account login may be followed by a
 * binding call before the view hears of success.
 */
package com.meituan.epassport.base.loginandsignup;

import android.text.TextUtils;

import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.rx.ResponseMapper;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.thirdparty.AppIdProvider;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 接受短信登陆或注册页面
 */

public class LoginOrSignUpPresenter implements LoginOrSignUpPresenterContract {

    /**
     * Never null, because the constructor throws otherwise.
     */
    private final LoginOrSignUpView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Stays 0 until a code response with data arrives. A response without data leaves the previous
     * value in place.
     */
    private int loginStep;//0表示尚未获取验证码， 1表示手机号已注册需登录， 2表示手机号未注册需注册
    /**
     * Set by login and loginWithThirdParty. It decides whether a success goes through
     * loginByThirdPartyToken, and it is passed to onMobileSwitch.
     */
    private boolean thirdPartyLogin;
    /**
     * Kept from the last loginWithThirdParty call. login() does not clear it, but it only takes
     * effect while thirdPartyLogin is true.
     */
    private String thirdPartyCode;

    public LoginOrSignUpPresenter(LoginOrSignUpView view) {
        if (view != null) {
            this.view = view;
        } else
            throw new NullPointerException("IEPassportLoginOrSignUpView is null");
    }

    /**
     * Builds the post map from SmsInfo and adds isLoginAndSignUp set to "true". rememberMobile
     * runs before the request, so a changed number resets loginStep before the new answer arrives.
     */
    public void sendSmsCode(int interCode, String mobile) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        final SmsInfo info = SmsInfo.createInfo(interCode, mobile);
        Map<String, String> map = info.createPostMap();
        map.put("isLoginAndSignUp", String.valueOf(true));
        rememberMobile(mobile);
        requestSmsCode(map);
    }

    /**
     * Same as sendSmsCode, except that it calls the voice-code endpoint.
     */
    public void sendVoiceCode(int interCode, String mobile) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        final SmsInfo info = SmsInfo.createInfo(interCode, mobile);
        Map<String, String> map = info.createPostMap();
        map.put("isLoginAndSignUp", String.valueOf(true));
        rememberMobile(mobile);
        requestVoiceCode(map);
    }

    public void login(int interCode, String mobile, String captcha, String verifyType) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        // Clears any third-party flag left by an earlier loginWithThirdParty, so the success path
        // reports to the view directly.
        thirdPartyLogin = false;
        dispatchLogin(interCode, mobile, captcha, verifyType);
    }

    public void loginWithThirdParty(int interCode, String mobile, String captcha, String verifyType, String code) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        this.thirdPartyCode = code;
        this.thirdPartyLogin = true;
        dispatchLogin(interCode, mobile, captcha, verifyType);
    }

    /**
     * Set in dispatchLogin and when a code is requested. A later non-empty mobile that differs
     * resets loginStep to 0, so a code fetched for one number cannot be used to log in with another.
     */
    private String lastMobile;

    /**
     * An empty mobile is ignored. Requesting another code for the same number keeps the current
     * step until the new response overwrites it.
     */
    private void rememberMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile) && !mobile.equals(lastMobile)) {
            lastMobile = mobile;
            loginStep = 0;
        }
    }

    /**
     * Keeps lastMobile in step with the number being logged in, then branches on loginStep.
     * Example: a code is fetched for A, the server says A is unregistered, and loginStep becomes
     * 2. If the user then edits the field to B and taps login, B differs from lastMobile, so
     * loginStep resets to 0 and only the "get a code" prompt shows. If lastMobile is still empty,
     * it is simply set and loginStep stays as it is.
     */
    private void dispatchLogin(int interCode, String mobile, String captcha, String verifyType) {
        if (TextUtils.isEmpty(lastMobile)) {
            lastMobile = mobile;
        } else {
            if (!TextUtils.isEmpty(mobile)) {
                if (!lastMobile.equals(mobile)) {
                    lastMobile = mobile;
                    loginStep = 0; // 手机号发生变化 重置登录状态 需要重新获取短信
                }
            }
        }
        switch (loginStep) {

            case 0:
                ToastUtils.showMessage(view.getFragmentActivity(), "请获取手机号验证码");
                break;
            case 1:
                MobileInfoNew data = new MobileInfoNew(interCode, mobile, captcha, verifyType, false);
                requestMobileLogin(data.createPostMap());
                break;
            case 2:
                // Sign-up sends its own four-key map rather than a MobileInfoNew post map.
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("interCode", String.valueOf(interCode));
                paramMap.put("mobile", mobile);
                paramMap.put("smsCode", captcha);
                paramMap.put("verifyType", verifyType);
                requestSignUp(paramMap);
                break;
            default:
                break;
        }
    }

    /**
     * The response is mapped by ResponseMapper and then delivered on the main thread. Errors first
     * go to resumeMobileLogin. Responses then pass the login and switch checks before reaching
     * onMobileLoginSuccess. Whatever ErrorRetryHelper passes on ends in onMobileLoginError.
     */
    private void requestMobileLogin(final Map<String, String> map) {
        view.showLoading();
        subscriptions.add(
                EPassportBaseApiService.getInstance()
                        .mobileLogin(map)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .map(ResponseMapper.create())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> resumeMobileLogin(map, throwable))
                        .filter(ep -> checkLoginResponse(ep))
                        .filter(ep -> checkSwitchResponse(ep))
                        .subscribe(r -> onMobileLoginSuccess(r),
                                t -> onMobileLoginError(map, t))
        );
    }

    /**
     * Hides loading first. The retry callback re-enters requestMobileLogin with the same map,
     * which shows loading again.
     */
    private <T> Observable<T> resumeMobileLogin(final Map map, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, map, m -> requestMobileLogin(m));
    }

    /**
     * A response that fails this check is dropped from the stream, so onMobileLoginSuccess does
     * not run for it. Failures are reported through view::onSendCodeFailed.
     */
    private Boolean checkLoginResponse(EPassportApiResponse response) {
        return ResponseTransformer.checkLogin(view, response, view::onSendCodeFailed);
    }

    private Boolean checkSwitchResponse(EPassportApiResponse response) {
        return ResponseTransformer.checkSwitch(view, response, view::onSendCodeFailed);
    }

    /**
     * The data is read as a MobileSwitchResponse to get its access token. For third-party logins,
     * a token starts loginByThirdPartyToken, which reports success itself. With no data or no
     * token, loading is only hidden. The token model is then saved, and only non-third-party
     * logins report success here.
     */
    private void onMobileLoginSuccess(EPassportApiResponse r) {
        if (r.getData() != null && ((MobileSwitchResponse) r.getData()).getAccessToken() != null) {
            String accessToken = ((MobileSwitchResponse) r.getData()).getAccessToken().getAccessToken();
            if (thirdPartyLogin) {
                loginByThirdPartyToken(accessToken, (TokenBaseModel) r.getData());
            }
        } else {
            view.hideLoading();
        }
        // Runs after loginByThirdPartyToken has been called, so a third-party login without a
        // stored code reports success before this save.
        TokenStore.saveToken((TokenBaseModel) r.getData());
        if (!thirdPartyLogin) {
            view.hideLoading();
            view.onLoginSuccess((TokenBaseModel) r.getData());
        }
    }

    /**
     * Server code 1046 with MobileSwitchResponse data rebuilds the request data from the same map
     * and starts the switch flow. Every other error goes to onLoginFailed.
     */
    private void onMobileLoginError(final Map map, Throwable throwable) {
        view.hideLoading();
        if (throwable instanceof ServerException) {
            ServerException ex = (ServerException) throwable;
            if (ex.code == 1046 && ex.getData() instanceof MobileSwitchResponse) {
                MobileInfoNew data = new MobileInfoNew(map);
                view.onMobileSwitch(data, (MobileSwitchResponse)
                        ex.getData(), thirdPartyLogin, thirdPartyCode);
                return;
            }
        }
        view.onLoginFailed(throwable);
    }

    /**
     * Same chain as requestMobileLogin, but with no login or switch checks, so every mapped
     * response reaches onSignUpSuccess.
     */
    private void requestSignUp(final Map<String, String> map) {
        view.showLoading();
        subscriptions.add(
                EPassportBaseApiService.getInstance()
                        .accountSignUp(map)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .map(ResponseMapper.create())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> resumeSignUp(map, throwable))
                        .subscribe(r ->
                                        onSignUpSuccess(r),
                                t -> onSignUpError(t))
        );
    }

    private <T> Observable<T> resumeSignUp(final Map map, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, map, m -> requestSignUp(m));
    }

    /**
     * Mirrors onMobileLoginSuccess, but reads the data as a TokenBaseModel.
     */
    private void onSignUpSuccess(EPassportApiResponse r) {
        if (r.getData() != null && ((TokenBaseModel) r.getData()).getAccessToken() != null) {
            String accessToken = ((TokenBaseModel) r.getData()).getAccessToken().getAccessToken();
            if (thirdPartyLogin) {
                loginByThirdPartyToken(accessToken, (TokenBaseModel) r.getData());
            }
        } else {
            view.hideLoading();
        }
        TokenStore.saveToken((TokenBaseModel) r.getData());
        if (!thirdPartyLogin) {
            view.hideLoading();
            view.onLoginSuccess((TokenBaseModel) r.getData());
        }
    }

    private void onSignUpError(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    /**
     * Unlike the login chains, there is no ResponseMapper step. onSmsCodeResponse reads the data
     * as a NormalResponse to get isExist.
     */
    private void requestSmsCode(final Map<String, String> map) {
        view.showLoading();
        subscriptions.add(
                EPassportBaseApiService.getInstance()
                        .sendLoginSmsCode(map)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> resumeSmsCode(map, throwable))
                        .subscribe(r -> onSmsCodeResponse(r), t -> onSmsCodeError(t))
        );
    }

    private <T> Observable<T> resumeSmsCode(final Map map, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, map, m -> requestSmsCode(m));
    }

    /**
     * Loading is hidden and onSmsCodeSent is called even when the response has no data, in which
     * case loginStep is left unchanged.
     */
    private void onSmsCodeResponse(EPassportApiResponse r) {
        if (r != null && r.getData() != null) {
            if (((NormalResponse) r.getData()).isExist()) {
                loginStep = 1;// 已经注册了，刚才发的验证码用于登录
            } else {
                loginStep = 2;// 未注册，刚才发的验证码用于注册
            }
        }

        view.hideLoading();
        view.onSmsCodeSent();
    }

    private void onSmsCodeError(Throwable throwable) {
        view.hideLoading();
        view.onSendCodeFailed(throwable);
    }

    /**
     * Voice-code twin of requestSmsCode. It sets loginStep the same way, and the view is notified
     * through the same onSmsCodeSent callback.
     */
    private void requestVoiceCode(final Map<String, String> map) {
        view.showLoading();
        subscriptions.add(
                EPassportBaseApiService.getInstance()
                        .sendLoginVoiceCode(map)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> resumeVoiceCode(map, throwable))
                        .subscribe(r -> onVoiceCodeResponse(r), t -> onVoiceCodeError(t))
        );
    }

    private <T> Observable<T> resumeVoiceCode(final Map map, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, map, m -> requestVoiceCode(m));
    }

    private void onVoiceCodeResponse(EPassportApiResponse response) {
        if (response != null && response.getData() != null) {
            if (((NormalResponse) response.getData()).isExist()) {
                loginStep = 1;// 已经注册了，刚才发的验证码用于登录
            } else {
                loginStep = 2;// 未注册，刚才发的验证码用于注册
            }
        }

        view.hideLoading();
        view.onSmsCodeSent();
    }

    private void onVoiceCodeError(Throwable t) {
        view.hideLoading();
        view.onSendCodeFailed(t);
    }

    /**
     * Skipped when the activity is gone. Without a stored third-party code it reports the login
     * success at once; otherwise it sends the new access token together with that code and the app id.
     */
    private void loginByThirdPartyToken(final String accessToken, final TokenBaseModel model) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        // With no stored code there is nothing to bind, so success is reported at once and no
        // extra request is made.
        if (TextUtils.isEmpty(thirdPartyCode)) {
            view.hideLoading();
            view.onLoginSuccess(model);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("code", thirdPartyCode);
        map.put("appid", AppIdProvider.getAppId(view.getFragmentActivity()));
        // thirdCategory is fixed for every call sent from here.
        map.put("thirdCategory", "WECHAT_MOBILE_APP");

        // This request has no ErrorRetryHelper step, so any error goes straight to
        // onThirdPartyLoginError.
        subscriptions.add(ThirdPartyFeatures.getApi().login(map)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r ->
                                onThirdPartyLoginSuccess(model, r),
                        t -> onThirdPartyLoginError(model, t))
        );
    }

    /**
     * The account login already succeeded, so the view is told of login success before the
     * third-party callback.
     */
    private void onThirdPartyLoginSuccess(final TokenBaseModel model, EPassportApiResponse response) {
        view.hideLoading();
        view.onLoginSuccess(model);
        view.onThirdPartyLoginSuccess();
    }

    /**
     * A failed binding still reports the account login as a success, and the error reaches the
     * view only through onThirdPartyLoginFailed.
     */
    private void onThirdPartyLoginError(final TokenBaseModel model, Throwable throwable) {
        view.hideLoading();
        view.onLoginSuccess(model);
        view.onThirdPartyLoginFailed(throwable);
    }

    @Override
    public void clearSubscriptions() {
        // clear unsubscribes every pending request but keeps the composite usable for later
        // requests.
        subscriptions.clear();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}

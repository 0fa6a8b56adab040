/*
 * Turns the fragment's requests into calls on an IManagerApi and reports each outcome back through
 * LoginBindView. The SMS-code request and the bind request each build a string parameter map, run
 * on the IO scheduler, deliver on the main thread, and are bracketed by showLoading and
 * hideLoading. A failed call is handed to ErrorRetryHelper with the same map and the method that
 * issued it, so a retry reuses identical parameters. Every subscription, including those the
 * fragment adds through getSubscriptions, lives in one CompositeSubscription and is released
 * together.
 */
package com.meituan.epassport.manage.loginbind;

import android.content.Intent;

import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class LoginBindPresenter implements LoginBindPresenterContract {
    private final LoginBindView view;
    private final IManagerApi api;
    /**
     * Shared with the view. release calls clear, which unsubscribes everything but leaves the
     * container usable for later adds.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * This constructor lets a different IManagerApi be supplied; the one-argument form uses the
     * ManagerApiService singleton.
     */
    public LoginBindPresenter(LoginBindView view, IManagerApi api) {
        this.view = view;
        this.api = api;
    }

    public LoginBindPresenter(LoginBindView view) {
        this(view, ManagerApiService.getInstance());
    }


    @Override
    public void start() {

    }

    public void setForceLogin(boolean isForceLogin) {

    }


    @Override
    public void release() {
        subscriptions.clear();
    }

    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    /**
     * 从传进来的参数中读取账号
     */
    public void loadAccountFromIntent(Intent intent) {
        // Absent extras come back as null, so the view may receive a null account or token.
        AccountInfoNew account = (AccountInfoNew) intent.getSerializableExtra("INTENT_KEY_ACCOUNT_INFO");
        String token = intent.getStringExtra("INTENT_KEY_ACCOUNT_TOKEN");

        view.showAccountNotBindTips(account, token);
    }

    public void requestSmsCode(int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        // The calling code is sent as a decimal string; for example, 86 becomes "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        sendSmsCode(params);
    }

    private void sendSmsCode(final Map<String, String> params) {
        // doOnSubscribe shows loading before the call starts. On failure, onErrorResumeNext swaps
        // in the retry helper's Observable, whose result reaches this same callback, where onNext
        // and onError both hide loading before reporting.
        subscriptions.add(api.sendBindSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(throwable -> retrySendSmsCode(params, throwable))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.onSmsSendSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onSmsSendError(e);
                    }
                })));
    }

    private Observable retrySendSmsCode(final Map<String, String> params, Throwable throwable) {
        // Loading is hidden before the helper takes over, because a retry re-enters sendSmsCode
        // and shows it again on subscribe.
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params, this::sendSmsCode);
    }


    public void requestBindPhone(String token, int interCode, String mobile, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        // verifyType is fixed to SMS, matching the code delivered through requestSmsCode.
        params.put("verifyType", "SMS");
        bindPhone(params);
    }

    private void bindPhone(final Map<String, String> params) {
        subscriptions.add(api.mobileBind(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(throwable -> retryBindPhone(params, throwable))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        // The values are read back from the submitted map, so the view gets the
                        // calling code as the string stored in requestBindPhone.
                        view.onBindSuccess(params.get("interCode"), params.get("mobile"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onBindError(e);
                    }
                })));
    }

    private Observable retryBindPhone(final Map<String, String> params, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params, this::bindPhone);
    }


    public void skipBind() {
        // Skipping makes no network call; it only forwards to the view.
        view.onBindSkipped();
    }
}

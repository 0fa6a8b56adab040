/*
 * Runs the verification requests for a WaiMaiVerifyView through NewApiRequests. sendSms asks for a
 * login code. accountLogin and mobileLogin each build their form and hand the login call to
 * verify, which shows loading and reports the account or the error. Every request joins one
 * composite that onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.base.BasePresenter;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Verifies a delivery account by logging in to it, with its password or a code sent to its phone.
 * The verified account goes to the screen; the app's own login stays as it is.
 */
public class WaiMaiVerifyPresenter implements BasePresenter {
    private final WaiMaiVerifyView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public WaiMaiVerifyPresenter(WaiMaiVerifyView view) {
        this.view = view;
    }

    public void sendSms(int interCode, String phone) {
        view.showLoading();
        // The code is null because only a code request is built; mobileLogin later sends the same
        // phone with the code filled in.
        subscriptions.add(NewApiRequests.sendCode(NewApiRequests.api()
                .sendLoginSmsCode(new MobileInfoNew(interCode, phone, null).createPostMap()))
                .subscribe(result -> {
                    view.hideLoading();
                    view.onSmsSent(result);
                }, e -> {
                    view.hideLoading();
                    view.onSmsSendError(e);
                }));
    }

    public void accountLogin(String tenant, String username, String password) {
        Map<String, String> params = new AccountInfoNew(username, password, false, 0).createPostMap();
        try {
            // The tenant is URL-encoded before it joins the form, e.g. "a b" is sent as "a+b".
            params.put("tenant", URLEncoder.encode(tenant, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        verify(NewApiRequests.login(NewApiRequests.api().accountLogin(params)));
    }

    public void mobileLogin(int interCode, String phone, String smsCode) {
        verify(NewApiRequests.login(NewApiRequests.api()
                .mobileLogin(new MobileInfoNew(interCode, phone, smsCode).createPostMap())));
    }

    /**
     * Shared tail of both logins: on success the token model becomes a User named by its business
     * account login, and loading is hidden on both paths.
     */
    private void verify(Observable<? extends TokenBaseModel> login) {
        view.showLoading();
        subscriptions.add(login.subscribe(model -> {
            view.hideLoading();
            view.onLoginSuccess(NewApiRequests.toUser(model));
        }, e -> {
            view.hideLoading();
            view.onLoginError(e);
        }));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}

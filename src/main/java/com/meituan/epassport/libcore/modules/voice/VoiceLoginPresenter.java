/*
 * Handles voice-code login for a VoiceLoginView. Both requests build their form from
 * MobileLoginInfo.createPostMap and go through NewApiRequests, so answers arrive on the main
 * thread and error answers reach the view's failure callbacks. A voice code the service accepted
 * reaches the view as a SendSmsResult with result 1.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.base.BasePresenter;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;

import rx.subscriptions.CompositeSubscription;

/**
 * Asks the sign-in service to call the phone with a code, then logs in with it; a login is stored
 * as the current one.
 */
public class VoiceLoginPresenter implements BasePresenter {
    private final VoiceLoginView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public VoiceLoginPresenter(VoiceLoginView view) {
        this.view = view;
    }

    public void sendVoiceCode(MobileLoginInfo info) {
        subscriptions.add(NewApiRequests.sendCode(NewApiRequests.api().sendLoginVoiceCode(info.createPostMap()))
                .subscribe(view::onSendSmsResult, view::onSendSmsFailed));
    }

    public void login(MobileLoginInfo info) {
        subscriptions.add(NewApiRequests.login(NewApiRequests.api().mobileLogin(info.createPostMap()))
                .subscribe(model -> {
                    // The token is stored before the view is told, so the User it receives is
                    // already the current login.
                    TokenStore.saveToken(model);
                    view.onLoginSuccess(NewApiRequests.toUser(model));
                }, view::onLoginFailed));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}

/*
 * Shows the accounts of a phone and logs in to the one picked by posting the phone's login data
 * with the ticket for that account. The view hears each switch start, the loading state and the
 * outcome, and replies still pending when onDestroy runs are dropped.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.base.BasePresenter;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;

import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * Lists the accounts of a phone and logs in to the one picked, by the ticket the sign-in service
 * gave for it; the login is stored as the current one.
 */
public class AccountChoosePresenter implements BasePresenter {
    private final AccountChooseView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AccountChoosePresenter(AccountChooseView view) {
        this.view = view;
    }

    public void setAccounts(List<NeedAcctSwitch> accounts) {
        view.showAccounts(accounts);
    }

    public void switchAccount(MobileInfoNew mobileInfo, String ticket) {
        // The ticket is put into the map createPostMap returns, so that map must accept changes.
        Map<String, String> params = mobileInfo.createPostMap();
        params.put("ticket", ticket);
        switchAccount(params);
    }

    /** Also sends the token and scene the chooser was opened with. */
    public void switchAccount(MobileInfoNew mobileInfo, String ticket, String token, String scene) {
        Map<String, String> params = mobileInfo.createPostMap();
        params.put("ticket", ticket);
        params.put("token", token);
        params.put("scene", scene);
        switchAccount(params);
    }

    private void switchAccount(Map<String, String> params) {
        view.onSwitchStart();
        view.showLoading();
        subscriptions.add(NewApiRequests.login(NewApiRequests.api().mobileLogin(params))
                .subscribe(response -> {
                    // Loading is hidden first, and the token is stored before onSwitchSuccess, so
                    // the view already finds the new login stored.
                    view.hideLoading();
                    TokenStore.saveToken(response);
                    view.onSwitchSuccess(response);
                }, e -> {
                    view.hideLoading();
                    // onSwitchError runs before showError, and both get the same throwable.
                    view.onSwitchError(e);
                    view.showError(e);
                }));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}

/*
 * Runs the customer lookup for a login on the io scheduler and delivers the answer on the main
 * thread. The answer goes to one view object seen through two interfaces: BaseView for the loading
 * indicator, and CustomerAccountPresenter for the records or the error. Each lookup is added to
 * one CompositeSubscription, and unsubscribe clears it so a closed screen gets no more callbacks.
 */
package com.meituan.epassport.manage.customer.mvp.base;

import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the presenters whose screens offer "phone out of service": it looks up the customer
 * records of the account and hands them to the screen.
 */
public class BaseCustomerPresenter {
    private final CompositeSubscription customerSubscriptions = new CompositeSubscription();
    private final BaseView baseView;
    private final CustomerAccountPresenter customerView;

    /**
     * The intersection bound makes the caller pass one object that is both a BaseView and a
     * CustomerAccountPresenter, and both fields point at that same object.
     */
    public <V extends BaseView & CustomerAccountPresenter> BaseCustomerPresenter(V view) {
        this.baseView = view;
        this.customerView = view;
    }

    /**
     * Looks up the customer records of the login (null: the account logged in).
     */
    public void startCustomerVerification(String login) {
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so an empty login also sends the
        // logged-in login.
        params.put("login", TextUtils.isEmpty(login) ? EPassportSdkManager.getLogin() : login);
        customerSubscriptions.add(ManagerApiService.getInstance().getCustomerAcctInfosByAcc(params)
                .compose(ResponseTransformer.<EPassportApiResponse<CustomerAccountInfo>>create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(baseView::showLoading)
                .subscribe(response -> {
                    // Both branches call hideLoading before handing the result on, so the loading
                    // shown on subscribe ends on success and on failure alike.
                    baseView.hideLoading();
                    customerView.showCustomerAccountInfo(response.getData());
                }, e -> {
                    baseView.hideLoading();
                    customerView.showCustomerAccountInfoError(e);
                }));
    }

    public void unsubscribe() {
        // clear unsubscribes pending lookups but leaves the composite usable, so
        // startCustomerVerification can run again after this.
        customerSubscriptions.clear();
    }
}

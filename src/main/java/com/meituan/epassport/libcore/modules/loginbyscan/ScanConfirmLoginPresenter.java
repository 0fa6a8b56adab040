/*
 * Sends a scan login confirmation with its token, flag and ids, and tells the ScanConfirmView
 * about loading and the outcome; onDestroy drops a reply still on its way.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.rx.ResponseTransformer;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ScanConfirmLoginPresenter implements ScanConfirmPresenter {
    private final ScanConfirmView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ScanConfirmLoginPresenter(ScanConfirmView view) {
        this.view = view;
    }

    @Override
    public void confirmLogin(String token, int flag, String uniqueId, String uuid) {
        view.showLoading();
        subscriptions.add(ApiServiceFactory.getInstance().getService(ScanLoginApi.class)
                .confirmLogin(token, flag, uniqueId, uuid)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Both outcomes hide loading before reporting.
                    view.hideLoading();
                    view.confirmSuccess();
                }, e -> {
                    view.hideLoading();
                    view.confirmFail(e);
                }));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}

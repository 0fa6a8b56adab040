/*
 * Drives the scan step of QR login for a ScanQRView. appScan posts the code's session ids with the
 * account token and reports the outcome back through the view. Text that is not a login code goes
 * straight to the view unchanged. Every request is held in one composite, so onDestroy can drop
 * any still pending.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.rx.ResponseTransformer;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ScanQRLoginPresenter implements ScanQRPresenter {
    private final ScanQRView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ScanQRLoginPresenter(ScanQRView view) {
        this.view = view;
    }

    @Override
    public void appScan(String token, String uniqueId, String uuid) {
        // Both outcomes below hide the loading shown here, so showLoading and hideLoading stay
        // paired on success and failure alike.
        view.showLoading();
        subscriptions.add(ApiServiceFactory.getInstance().getService(ScanLoginApi.class)
                .appScan(token, uniqueId, uuid)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideLoading();
                    view.appScanSuccess();
                }, e -> {
                    view.hideLoading();
                    view.appScanFail(e);
                }));
    }

    @Override
    public void handleInvalidQrCode(String text) {
        view.invalidQrCode(text);
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}

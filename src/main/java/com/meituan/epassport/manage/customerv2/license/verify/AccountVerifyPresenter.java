/*
 * Runs three license verification calls against ManagerApiService and reports their results to a
 * LicenseVerifyView. Each method packs its arguments into a fresh map, subscribes on the io
 * scheduler and delivers on the Android main thread. Loading is shown at subscribe time, and every
 * callback hides it before doing anything else. Only requestLicenseQrCode reports success, through
 * onSubmitSuccess. findVerify and submitVerify act only on errors, routing them to onQrCodeFailed
 * and onSubmitError.
 */
package com.meituan.epassport.manage.customerv2.license.verify;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountVerifyPresenter implements AccountVerifyContract {

    /**
     * Holds the subscription of every request this presenter starts, one added per call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Target of all callbacks; set once in the constructor.
     */
    private LicenseVerifyView view;


    public AccountVerifyPresenter(LicenseVerifyView view) {
        this.view = view;
    }


    /**
     * Sends accountId and findCategory to getFindVerify. A successful response only clears
     * loading; the fragment acts on the error path, where onQrCodeFailed reads the server code.
     */
    @Override
    public void findVerify(String accountId, String findCategory) {
        Map<String, String> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);

        ApiSubscriber<EPassportApiResponse<NormalResponse>> normalResponseApiSubscriber = new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
            @Override
            public void onNext(EPassportApiResponse<NormalResponse> data) {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.onQrCodeFailed(e);
            }
        });

        // doOnSubscribe sits below subscribeOn, so showLoading runs on the calling thread when
        // subscribe is invoked, before the request moves to the io scheduler. The other two
        // methods repeat this chain shape.
        subscriptions.add(ManagerApiService.getInstance().getFindVerify(map)
                .compose(ResponseTransformer.<EPassportApiResponse<NormalResponse>>create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(normalResponseApiSubscriber));
    }

    /**
     * Sends only the sequence to getELicense. Success goes to onSubmitSuccess and failure to
     * onLicenseNotFound.
     */
    @Override
    public void requestLicenseQrCode(String sequence) {
        Map<String, String> map = new HashMap<>();
        map.put("sequence", sequence);

        ApiSubscriber<EPassportApiResponse<NormalResponse>> normalResponseApiSubscriber = new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
            @Override
            public void onNext(EPassportApiResponse<NormalResponse> data) {
                view.hideLoading();
                view.onSubmitSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.onLicenseNotFound(e);
            }
        });
        subscriptions.add(ManagerApiService.getInstance().getELicense(map)
                .compose(ResponseTransformer.<EPassportApiResponse<NormalResponse>>create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(normalResponseApiSubscriber));
    }

    /**
     * Final submission of account id, find category and sequence to submitVerifiyInfo. Success
     * only hides loading, and any error goes to onSubmitError.
     */
    @Override
    public void submitVerify(String accountId, String findCategory, String sequence) {
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);
        map.put("sequence", sequence);

        ApiSubscriber<EPassportApiResponse<NormalResponse>> normalResponseApiSubscriber = new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
            @Override
            public void onNext(EPassportApiResponse<NormalResponse> data) {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.onSubmitError(e);
            }
        });

        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(map)
                .compose(ResponseTransformer.<EPassportApiResponse<NormalResponse>>create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(normalResponseApiSubscriber));
    }

}

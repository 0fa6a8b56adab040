/*
 * Performs the network calls of the verification flow for a VerificationPresenterView. Both verify
 * requests build a string map and share request(), which calls the find-verify endpoint.
 * submitVerifyInfo sends six values, including the face-check request and response codes, to the
 * submit endpoint. Every call runs on the io scheduler, is observed on the main thread, shows
 * loading when subscribed and hides it on success or failure. Failures are routed by call: verify
 * errors go to showYodaError and submit errors go to onError2.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VerificationModel implements VerificationApi {

    private VerificationPresenterView presenter;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public VerificationModel(VerificationPresenterView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void requestVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        request(params);
    }

    @Override
    public void requestVerify(String accountId, String findCategory) {
        // This map differs from the one in requestVerifyInfo only in lacking the two legal-person
        // keys.
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        request(params);
    }

    private void request(Map<String, String> params) {
        subscriptions.add(ManagerApiService.getInstance().getFindVerify(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(presenter::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onResponse(EPassportApiResponse<NormalResponse> result) {
                        // A successful verify only hides the loading indicator; in this code the
                        // flow moves on through the error path in showYodaError.
                        presenter.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.hideLoading();
                        // Errors here, including server code 2031, go to showYodaError, which
                        // decides whether to start face verification.
                        presenter.showYodaError(e);
                    }
                }))
        );
    }

    @Override
    public void submitVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String requestCode, String responseCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);
        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(presenter::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onResponse(EPassportApiResponse<NormalResponse> result) {
                        presenter.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.hideLoading();
                        // Submit failures go to onError2 instead, where code 2002 sends the view
                        // through goBack.
                        presenter.onError2(e);
                    }
                }))
        );
    }

}

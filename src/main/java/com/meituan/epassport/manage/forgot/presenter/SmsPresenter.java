/*
 * Sends an SMS code for a login to the password-recovery SMS endpoint and reports the outcome to
 * the view. The request is built once as a string map with the configured part type and partKey
 * "0", run on the IO scheduler and observed on the main thread. On failure, ErrorRetryHelper
 * decides what to return and can call back to re-send the same map. A re-sent request hides the
 * loading indicator instead of showing it.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.forgot.contract.SmsContract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SmsPresenter {

    private SmsContract.View2 view;
    private CompositeSubscription subscriptions;

    public SmsPresenter(SmsContract.View2 view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    /**
     * The argument goes into the map unchanged as the login value.
     */
    public void sendSms(String accInfoString) {
        Map<String, String> params = new HashMap<>();
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("partKey", "0");
        params.put("login", accInfoString);

        requestSmsSend(params, true);
    }

    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    private void requestSmsSend(final Map<String, String> params, final boolean isShowLoading) {
        // The error handler comes after observeOn, so it and its view calls run on the main
        // thread. The Observable it returns replaces the failed stream before the callbacks see
        // it.
        subscriptions.add(ManagerApiService.getInstance().findPasswordSendSms(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> retryOnError(params, throwable))
                .doOnSubscribe(() -> setLoading(isShowLoading))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.showSmsSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showSmsError(e);
                    }
                })));
    }

    private Observable retryOnError(Map<String, String> params, Throwable throwable) {
        // Hides loading first, then gives the helper the activity, the error, the params and a
        // re-send callback.
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params,
                retryParams -> retrySend(params, retryParams));
    }

    // Re-sends with the original params; the map passed back by the helper is not used.
    private void retrySend(Map<String, String> map1, Map retryParams) {
        requestSmsSend(map1, false);
    }

    /**
     * Retries pass false, so a re-sent request clears the spinner rather than showing it when it
     * subscribes.
     */
    private void setLoading(boolean isShowLoading) {
        if (isShowLoading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }
}

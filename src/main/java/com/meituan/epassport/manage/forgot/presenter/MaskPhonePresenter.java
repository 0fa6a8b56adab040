/*
 * Drives the password-recovery steps for a known login: fetching the masked mobile, sending an SMS
 * code and verifying the entered code. Every request carries the login, the configured part type
 * and a partKey fixed at "0"; verification also adds the code. Fetch and send go through
 * ErrorRetryHelper and are re-issued with unchanged params on retry, with the spinner hidden
 * instead of shown. Verification reports its errors directly. Results arrive on the main thread,
 * and all three requests share one CompositeSubscription, which unsubscribe cancels.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.customer.mvp.base.BaseCustomerPresenter;
import com.meituan.epassport.manage.forgot.contract.MaskPhoneContract;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MaskPhonePresenter extends BaseCustomerPresenter {

    /**
     * Created once with the presenter. After unsubscribe, RxJava 1 unsubscribes any subscription
     * added to it at once, so no request started later can complete.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final MaskPhoneContract.View2 view;

    public MaskPhonePresenter(MaskPhoneContract.View2 view) {
        // The view is handed to the base presenter and also kept here, in its narrower contract
        // type, for the callbacks below.
        super(view);
        this.view = view;
    }

    public void fetchMaskMobile(String login) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("partKey", "0");
        requestMaskMobile(params, true);
    }

    private void requestMaskMobile(final Map<String, String> params, final boolean isShowLoading) {
        // The retry handler comes after observeOn, so it runs on the main thread, and the
        // Observable it returns stands in for the failed stream. doOnSubscribe fires synchronously
        // on the caller's thread at subscribe time.
        subscriptions.add(ManagerApiService.getInstance().findPasswordGetMaskMobile(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> retryOnMaskError(params, throwable))
                .doOnSubscribe(() -> setMaskLoading(isShowLoading))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<PhoneInfo>>() {

                    @Override
                    public void onNext(EPassportApiResponse<PhoneInfo> response) {
                        view.hideLoading();
                        // A response with no data or no masked mobile only hides loading. Neither
                        // showMaskMobile nor showMaskError is called, so the view gets no result.
                        if (response != null && response.getData() != null &&
                                response.getData().getMaskMobile() != null) {
                            view.showMaskMobile(response.getData().getMaskMobile());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showMaskError(e);
                    }
                })));
    }

    private Observable retryOnMaskError(Map<String, String> params, Throwable throwable) {
        // Loading is hidden before the helper takes over. The helper receives the activity, the
        // error, the params and a callback that re-requests them.
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params,
                retryParams -> retryMaskMobile(params, retryParams));
    }

    // Re-requests with the original params; the map passed back by the helper is not used.
    private void retryMaskMobile(Map<String, String> map1, Map retryParams) {
        // Passing false makes the retried subscription hide the spinner on subscribe instead of
        // showing it.
        requestMaskMobile(map1, false);
    }

    private void setMaskLoading(boolean isShowLoading) {
        if (isShowLoading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    /**
     * The params are built exactly like fetchMaskMobile's but are sent to the SMS endpoint.
     */
    public void sendSms(String login) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("partKey", "0");

        requestSmsSend(params, true);
    }

    private void requestSmsSend(final Map<String, String> params, final boolean isShowLoading) {
        // The chain has the same shape as requestMaskMobile, with its own retry handler and
        // loading toggle. onNext ignores the response body and reports success.
        subscriptions.add(ManagerApiService.getInstance().findPasswordSendSms(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> retryOnSmsError(params, throwable))
                .doOnSubscribe(() -> setSmsLoading(isShowLoading))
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

    private Observable retryOnSmsError(Map<String, String> params, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params,
                retryParams -> retrySmsSend(params, retryParams));
    }

    // Re-sends with the original params; the map passed back by the helper is not used.
    private void retrySmsSend(Map<String, String> map1, Map retryParams) {
        // On retry, the original map is re-sent and loading is hidden on subscribe.
        requestSmsSend(map1, false);
    }

    private void setSmsLoading(boolean isShowLoading) {
        if (isShowLoading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    /**
     * The SMS code is added to the same login params. There is no retry handler, so any failure
     * reaches onError and showVerifyError directly.
     */
    public void verifySms(String login, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("partKey", "0");
        params.put("smsCode", smsCode);
        // view::showLoading is called on subscribe, on the calling thread.
        subscriptions.add(ManagerApiService.getInstance().findPasswordVerifySms(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.showVerifySuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showVerifyError(e);
                    }
                })));
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }
}

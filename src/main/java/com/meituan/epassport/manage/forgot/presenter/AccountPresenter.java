/*
 * Runs two network steps of account recovery by phone: sending an SMS code to an international
 * code and mobile, then fetching the accounts for that mobile once the code is entered. Each
 * request is built as a string map, run on the IO scheduler and delivered on the main thread.
 * Loading is shown on subscribe and hidden in every callback. Only the SMS send goes through
 * ErrorRetryHelper, which may re-issue it with the same params. All subscriptions share one
 * CompositeSubscription, which unsubscribe cancels.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.forgot.contract.AccountContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountPresenter {

    private AccountContract.View2 view;
    /**
     * Once unsubscribed, RxJava 1 immediately unsubscribes anything later added to this composite,
     * so the presenter can't start new requests after unsubscribe.
     */
    private CompositeSubscription subscriptions;

    public AccountPresenter(AccountContract.View2 view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    public void sendSms(String interCode, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("intercode", interCode);
        params.put("mobile", phone);
        // Appending "" turns the configured part type into its string form, because the map holds
        // only strings.
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");

        requestSmsSend(params, true);
    }

    public void fetchAccountList(String intercode, String mobile, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("intercode", intercode);
        params.put("mobile", mobile);
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("smsCode", smsCode);
        requestAccountList(params);
    }


    /**
     * Call this when the view goes away, so pending callbacks stop being delivered to it.
     */
    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    private void requestSmsSend(final Map<String, String> params, final boolean isShowLoading) {
        // The error handler sits after observeOn, so it runs on the main thread, where it touches
        // the view. The Observable it returns replaces the failed one, and the callbacks below see
        // that outcome instead of the raw error. doOnSubscribe runs on the calling thread as soon
        // as subscribe is called.
        subscriptions.add(ManagerApiService.getInstance().findAccAndPasswordSendSms(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onSendSmsError(params, throwable))
                .doOnSubscribe(() -> setLoading(isShowLoading))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.showSendSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showSendError(e);
                    }
                })));
    }

    /**
     * Hides the spinner before handing the failure to the helper. The helper gets the activity,
     * the error, the original params and a callback that re-sends them.
     */
    private Observable onSendSmsError(Map<String, String> params, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params,
                retryParams -> retrySendSms(params, retryParams));
    }

    // Re-sends with the original params; the map passed back by the helper is not used.
    private void retrySendSms(Map<String, String> map1, Map retryParams) {
        // Passing false makes doOnSubscribe hide loading rather than show it on the retry.
        requestSmsSend(map1, false);
    }

    private void setLoading(boolean isShowLoading) {
        if (isShowLoading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    private void requestAccountList(final Map<String, String> params) {
        // There is no error handler here, so any failure goes straight to onError and
        // showAccountListError without a retry offer.
        subscriptions.add(ManagerApiService.getInstance().findAccAndPasswordGetAccountList(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<AccInfo>>() {

                    @Override
                    public void onNext(EPassportApiResponse<AccInfo> response) {
                        view.hideLoading();
                        // The AccInfo payload goes to the view exactly as getData() returns it.
                        view.showAccountList(response.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showAccountListError(e);
                    }
                })));
    }

    private void showLoading() {
        view.showLoading();
    }
}

/*
 * Turns the fragment's input into request maps, calls ManagerApiService and reports each outcome
 * through ChangePhoneView. Requests run on the io scheduler and deliver on the Android main
 * thread; loading is shown on subscribe and hidden on every success, error or recovery path.
 * Send-code errors pass to ErrorRetryHelper, which may rerun doSendSmsCode with the same map. A
 * submit error with code 1018 is handed to the view instead, and the view resubmits through
 * doSubmitPhone. All requests share one CompositeSubscription that unsubscribe clears.
 */
package com.meituan.epassport.manage.customerv2.changephone;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChangePhonePresenter {
    private ChangePhoneView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ChangePhonePresenter(ChangePhoneView view) {
        this.view = view;
    }

    public void sendSmsCode(String accountId, String findCategory, int interCode, String loginPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        // Sent as text, e.g. 86 becomes "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("loginPhone", loginPhone);
        doSendSmsCode(params);
    }

    private void doSendSmsCode(Map<String, String> params) {
        // doOnSubscribe fires on the thread that subscribes, so the calling thread shows the
        // loading state before the io work starts.
        subscriptions.add(ManagerApiService.getInstance().sendNewPhoneSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(throwable -> retrySendSmsCode(params, throwable))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.hideLoading();
                        view.onSmsSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(e);
                    }
                })));
    }

    private Observable retrySendSmsCode(Map params, Throwable e) {
        // Loading is hidden first because the helper may start a fresh doSendSmsCode, which shows
        // it again.
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params, this::doSendSmsCode);
    }

    public void submitPhoneChange(String accountId, String findCategory, int interCode, String loginPhone, String smsCode, boolean resetPassword, int forceBind) {
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("interCode", String.valueOf(interCode));
        params.put("loginPhone", loginPhone);
        params.put("smsCode", smsCode);
        // Stored as a Boolean while the other values are strings, which is why this map holds
        // Object values.
        params.put("resetPassword", resetPassword);
        params.put("forceBind", String.valueOf(forceBind));
        doSubmitPhone(params);
    }

    /**
     * Public so the view can resubmit the same map after the force-bind prompt.
     */
    public void doSubmitPhone(Map<String, Object> params) {
        subscriptions.add(ManagerApiService.getInstance().submitNewPhone(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(throwable -> handleSubmitError(params, throwable))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.hideLoading();
                        view.onFindAccountResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onFindAccountError(e);
                    }
                })));
    }

    private Observable handleSubmitError(Map params, Throwable e) {
        view.hideLoading();
        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            // 错误码 1018 时弹窗确认是否强制绑定
            if (exception.code == 1018) {
                view.showBindPhoneDialog(params, exception.message);
                // An empty stream completes without onNext or onError, so neither result callback
                // runs and only the dialog remains.
                return Observable.empty();
            }
        }
        // Every other error reaches onError and then onFindAccountError.
        return Observable.error(e);
    }

    public void unsubscribe() {
        // clear, unlike unsubscribe, keeps the composite usable, so requests added later still
        // run.
        subscriptions.clear();
    }
}

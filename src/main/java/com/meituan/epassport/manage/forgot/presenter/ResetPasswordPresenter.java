/*
 * Submits a new password through one of two endpoints: by login with an SMS code, or by a ticket.
 * Both build a string map, run the request on the IO scheduler, report success or failure to the
 * view on the main thread and hide loading in either callback. Neither path goes through a retry
 * helper, so errors reach showResetError unchanged. Their subscriptions share one
 * CompositeSubscription, which unsubscribe cancels; any request added after that is cancelled as
 * soon as it is added.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordContract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ResetPasswordPresenter {

    private ResetPasswordContract.View2 view;
    private CompositeSubscription subscriptions;

    public ResetPasswordPresenter(ResetPasswordContract.View2 view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }


    /**
     * Sends the login, part type, partKey "0", SMS code and new password to the SMS-based reset
     * endpoint.
     */
    public void resetPasswordBySms(String login, String smsCode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType() + "");
        params.put("partKey", "0");
        params.put("smsCode", smsCode);
        params.put("password", password);
        // showLoadingSms runs when subscribe is called, on the calling thread. onNext ignores the
        // response body and reports success.
        subscriptions.add(ManagerApiService.getInstance().findPasswordResetPassword(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingSms)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.showResetSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showResetError(e);
                    }
                })));


    }

    private void showLoadingSms() {
        view.showLoading();
    }

    /**
     * Only the ticket and password are sent; the part type and partKey used by the SMS path are
     * not included.
     */
    public void resetPasswordByTicket(String ticket, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("password", password);
        subscriptions.add(ManagerApiService.getInstance().findAccAndPasswordResetPassword(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingTicket)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.showResetSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showResetError(e);
                    }
                })));
    }

    private void showLoadingTicket() {
        view.showLoading();
    }

    /**
     * Cancels both reset requests; once this has run, the presenter cannot start another.
     */
    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}

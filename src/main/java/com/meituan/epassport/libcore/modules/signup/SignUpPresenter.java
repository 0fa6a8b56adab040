/*
 * Runs the two sign-up requests for a SignUpView. sendSms posts the phone, and signUp posts the
 * phone with the code. Each shows loading, runs the call on the IO scheduler and answers on the
 * main thread. A successful sign-up stores the returned token before the view hears of it. All
 * requests share one composite that destroy empties.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Merchant sign-up with a phone: the code is sent first, then the phone and code create the account,
 * which is logged in at once (its token is stored).
 */
public class SignUpPresenter {
    private final SignUpView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public SignUpPresenter(SignUpView view) {
        this.view = view;
    }

    public void sendSms(int interCode, String mobile) {
        // When the host activity is no longer usable, nothing is sent and the view gets no
        // callback, not even loading.
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The country code goes as a decimal string, e.g. 86 becomes "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        view.showLoading();
        subscriptions.add(EPassportBaseApiService.getInstance().sendSignUpSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideLoading();
                    view.onSendSmsSuccess();
                }, error -> {
                    view.hideLoading();
                    view.onSendSmsFailed(error);
                }));
    }

    public void signUp(int interCode, String mobile, String smsCode) {
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        view.showLoading();
        subscriptions.add(EPassportBaseApiService.getInstance().accountSignUp(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideLoading();
                    // Storing first means the view's success handler already finds this account
                    // logged in.
                    TokenStore.saveToken(response.getData());
                    view.onSignUpSuccess(response.getData());
                }, error -> {
                    view.hideLoading();
                    view.onSignUpFailed(error);
                }));
    }

    public void pause() {
    }

    public void destroy() {
        // Unsubscribes every pending request, so no callback reaches a view that is gone; the
        // composite stays usable afterwards.
        subscriptions.clear();
    }
}

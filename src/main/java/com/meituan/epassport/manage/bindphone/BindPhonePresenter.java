/*
 * Drives both bind-phone screens. Each public call builds a form from the country code and phone,
 * and request runs it through ResponseTransformer on the IO scheduler. Loading shows at
 * subscription and hides on either outcome. bindPhone and bindNewPhone set the rebind flag that
 * bind reads to pick the endpoint and the error callback. forceBind resends with whatever flag the
 * last of them left. Code-request failures stop the matching countdown on the view.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.manage.customer.mvp.base.BaseCustomerPresenter;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Binds a phone to the account logged in: straight by an SMS code when it has none
 * (BindPhoneFragment), or after a code to the old phone when it has one (BindPhoneFragment2).
 */
public class BindPhonePresenter extends BaseCustomerPresenter {
    /**
     * The server's answer when the new phone belongs to another account.
     */
    static final int CODE_PHONE_TAKEN = 1018;

    private final BindPhoneView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set by the last bindPhone (false) or bindNewPhone (true) and read in bind, also for a later
     * forceBind; a forceBind before either uses the default false.
     */
    private boolean rebind;

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
        this.view = view;
    }

    /**
     * Exposed so callers can add subscriptions that release clears along with these.
     */
    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    public void sendSmsCode(int interCode, String mobile) {
        // A sent code needs no callback; on failure the countdown is stopped and the error shown.
        request(ManagerApiService.getInstance().sendBindSmsCode(phone(interCode, mobile)), response -> {
        }, e -> {
            view.stopCountdown();
            view.onAccountError(e);
        });
    }

    public void bindPhone(int interCode, String mobile, String smsCode, int forceBind) {
        rebind = false;
        Map<String, String> params = phone(interCode, mobile);
        params.put("smsCode", smsCode);
        // The flag goes as its decimal string, e.g. 1 becomes "1"; only this first-bind form also
        // carries verifyType SMS.
        params.put("forcebind", String.valueOf(forceBind));
        params.put("verifyType", "SMS");
        bind(params);
    }

    public void sendOldSms(int interCode, String mobile) {
        request(ManagerApiService.getInstance().sendOldMobileSmsCode(phone(interCode, mobile)), response -> {
        }, e -> {
            view.stopOldSmsCountdown();
            view.showSmsError(e);
        });
    }

    public void verifyOldPhone(int interCode, String mobile, String smsCode) {
        Map<String, String> params = phone(interCode, mobile);
        params.put("smsCode", smsCode);
        request(ManagerApiService.getInstance().verifyOldMobile(params), response -> view.onVerifySuccess(),
                view::showVerifyError);
    }

    public void sendNewSms(int interCode, String mobile) {
        request(ManagerApiService.getInstance().sendNewMobileSmsCode(phone(interCode, mobile)), response -> {
        }, e -> {
            view.stopSmsCountdown();
            view.showSmsError(e);
        });
    }

    public void bindNewPhone(int interCode, String mobile, String smsCode, int forceBind) {
        rebind = true;
        Map<String, String> params = phone(interCode, mobile);
        params.put("smsCode", smsCode);
        params.put("forcebind", String.valueOf(forceBind));
        bind(params);
    }

    /**
     * Sends the last bind again with "forcebind" set, taking the phone from the account holding it.
     */
    public void forceBind(Map<String, String> params) {
        bind(params);
    }

    private void bind(Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> call = rebind
                ? ManagerApiService.getInstance().verifyNewMobile(params)
                : ManagerApiService.getInstance().mobileBind(params);
        // Success reports the phone from the sent form with the server's result, or null when the
        // answer has no data.
        request(call, response -> view.onBindSuccess(params.get("mobile"), response.getData() == null ? null
                : response.getData().getResult()), e -> {
            // Code 1018 is checked first, so both flows offer the force-bind dialog, handing it
            // this same params map to come back through forceBind; any other error goes to the
            // flow's own callback.
            if (e instanceof ServerException && ((ServerException) e).code == CODE_PHONE_TAKEN) {
                view.showForceBindDialog(params, ((ServerException) e).getErrorMessage());
            } else if (rebind) {
                view.showBindPhoneError(e);
            } else {
                view.onBindPhoneError(e);
            }
        });
    }

    /**
     * A fresh map on every call, so callers may add fields without touching another request's
     * form.
     */
    private static Map<String, String> phone(int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        return params;
    }

    private void request(Observable<EPassportApiResponse<NormalResponse>> call,
                         Action1<EPassportApiResponse<NormalResponse>> onSuccess, Action1<Throwable> onError) {
        // doOnSubscribe sits after subscribeOn, so showLoading runs on the thread that subscribes,
        // not on the IO thread; every call joins the composite.
        subscriptions.add(call.compose(ResponseTransformer.<EPassportApiResponse<NormalResponse>>create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(response -> {
                    view.hideLoading();
                    onSuccess.call(response);
                }, e -> {
                    view.hideLoading();
                    onError.call(e);
                }));
    }

    public void release() {
        // Only this class's composite is cleared here; unsubscribe is the base class's own
        // teardown.
        subscriptions.clear();
        unsubscribe();
    }
}

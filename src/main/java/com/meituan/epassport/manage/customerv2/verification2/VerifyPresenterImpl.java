/*
 * Turns the verification inputs into parameter maps and sends them through ManagerApiService. Each
 * request runs on the IO scheduler and delivers its result on the Android main thread. Every
 * request joins one CompositeSubscription, which unsubscribe clears. Each chain shows loading as
 * it is subscribed and hides it in both callbacks. SMS errors first pass through ErrorRetryHelper,
 * which gets the same parameters and requestSmsCode as the way to retry, while verification errors
 * go straight to onVerifyError.
 */
package com.meituan.epassport.manage.customerv2.verification2;

import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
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

public class VerifyPresenterImpl implements VerifyPresenter {

    /**
     * Holds every in-flight request. clear() unsubscribes them but leaves the composite usable, so
     * requests started afterwards are still tracked.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private VerifyView view;

    public VerifyPresenterImpl(VerifyView view) {
        this.view = view;
    }

    @Override
    public void sendSmsCode(String accountId, String findCategory, int interCode, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        // The numeric code travels as a string, so 86 becomes "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", phone);
        requestSmsCode(params);
    }

    private void requestSmsCode(Map<String, String> params) {
        subscriptions.add(ManagerApiService.getInstance().sendCustomerSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(e -> handleSmsError(params, e))
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.onSmsSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showSmsError(e);
                    }
                })));
    }

    private Observable handleSmsError(Map params, Throwable error) {
        // Loading is hidden first, because a retry through requestSmsCode subscribes again and its
        // doOnSubscribe shows loading anew.
        view.hideLoading();
        // A retry re-runs requestSmsCode with the same parameter map.
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), error, params, this::requestSmsCode);
    }

    @Override
    public void submitLegalPersonInfo(String accountId, String findCategory, String smsCode,
                                      int interCode, String phone, String name, String idCard) {
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("smsCode", smsCode);
        // The keys differ from sendSmsCode: the dialling code and phone go out as legalPerson
        // fields, together with the SMS code.
        params.put("legalPersonInterCode", String.valueOf(interCode));
        params.put("legalPersonMobile", phone);
        params.put("legalPersonName", name);
        params.put("legalPersonIDNumber", idCard);
        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onVerifyError(e);
                    }
                })));
    }

    @Override
    public void submitPersonInfo(String accountId, String findCategory, String name, String idCard) {
        // Uses the same endpoint as submitLegalPersonInfo, but with person-prefixed keys and no
        // phone, SMS code or dialling code.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("personName", name);
        params.put("personIDNumber", idCard);
        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onVerifyError(e);
                    }
                })));
    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }
}

/*
 * Builds the form parameters for creating a sub-account, runs the request through
 * SubAccountApiService and reports the outcome to the RegisterSubAccountView on the main thread. A
 * failed request first goes to ErrorRetryHelper, which receives the same parameter map and
 * doCreateSubAccount so that it can send the request again. Every request subscription is held in
 * one CompositeSubscription, which onDestroy cancels.
 */
package com.meituan.epassport.subaccount.registersubaccount;

import android.text.TextUtils;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.JsonUtils;
import com.meituan.epassport.subaccount.network.SubAccountApiService;
import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RegisterSubAccountPresenterImpl implements RegisterSubAccountPresenter {
    private RegisterSubAccountView view;
    /**
     * After it is unsubscribed in onDestroy, a CompositeSubscription cancels anything added later
     * straight away, so a retry or new request after that never runs.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public RegisterSubAccountPresenterImpl(RegisterSubAccountView view) {
        this.view = view;
    }

    /**
     * 注册子号
     */
    public void register(String login, String password, int interCode, String phone, String remarks, Map<String, Object> smsParams) {
        // Short form that passes empty pthd and roleId; the full overload leaves both out of the
        // request.
        register(login, password, interCode, phone, remarks, "", "", smsParams);
    }

    public void register(String login, String password, int interCode, String phone, String remarks, String pthd, String roleId,
                  Map<String, Object> smsParams) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("remarks", remarks);
        // Token, partType and partKey come from SDK-wide state read at call time, not from the
        // form.
        params.put("token", EPassportSdkManager.getToken());
        params.put("partType", String.valueOf(ConfigHolder.INSTANCE.getConfig().getPartType()));
        if (!TextUtils.isEmpty(ConfigHolder.INSTANCE.getConfig().getPartKey())) {
            params.put("partKey", ConfigHolder.INSTANCE.getConfig().getPartKey());
        }
        params.put("password", password);
        params.put("loginPhone", phone);
        params.put("loginInterCode", String.valueOf(interCode));
        // A null or empty SMS map adds no smsParam key; otherwise the whole map is sent as one
        // JSON string.
        if (smsParams != null && !smsParams.isEmpty()) {
            params.put("smsParam", JsonUtils.toJson(smsParams));
        }
        if (!TextUtils.isEmpty(pthd)) {
            params.put("pthd", pthd);
        }
        if (!TextUtils.isEmpty(roleId)) {
            params.put("roleId", roleId);
        }
        doCreateSubAccount(params);
    }

    private void doCreateSubAccount(final Map<String, String> params) {
        // subscribeOn runs the request on the io scheduler and observeOn moves results to the main
        // thread. Errors from the request or from ResponseTransformer reach onErrorResumeNext,
        // which hands them to ErrorRetryHelper on the main thread. Only what the Observable
        // returned by the helper emits or fails with reaches onCreateSuccess or onCreateError.
        subscriptions.add(SubAccountApiService.getInstance()
                .createSubAccount(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> resumeOnError(params, throwable))
                .subscribe(this::onCreateSuccess, this::onCreateError));
    }

    /**
     * doCreateSubAccount is passed as the retry action, so a retry adds a new subscription with
     * the same params.
     */
    private <T> Observable<T> resumeOnError(Map params, Throwable throwable) {
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), throwable, params, RegisterSubAccountPresenterImpl.this::doCreateSubAccount);
    }


    private void onCreateSuccess(EPassportApiResponse<SubAccountModel> response) {
        // Only the payload from getData() is passed to the view, not the response envelope.
        view.onRegisterSuccess(response.getData());
    }

    private void onCreateError(Throwable throwable) {
        view.onRegisterError(throwable);
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}

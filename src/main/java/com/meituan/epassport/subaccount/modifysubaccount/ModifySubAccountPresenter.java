/*
 * Presenter that loads and updates a sub-account over the network, building form-style parameter
 * maps and driving the view. Each request shows loading, runs on the IO scheduler and delivers
 * results on the main thread, and every outcome hides loading. A modify failure first goes through
 * ErrorRetryHelper, which can resubmit the same map. All subscriptions collect in one
 * CompositeSubscription, which release cancels.
 */
package com.meituan.epassport.subaccount.modifysubaccount;

import android.text.TextUtils;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.subaccount.modifysubaccount.model.SubAccountInfo;
import com.meituan.epassport.subaccount.network.SubAccountApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifySubAccountPresenter implements ModifySubAccountPresenterContract {
    private ModifySubAccountView view;

    /**
     * Once release has unsubscribed it, a CompositeSubscription unsubscribes anything added later
     * at once, so requests started after release are cancelled immediately.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public ModifySubAccountPresenter(ModifySubAccountView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    private void requestSubAccountInfo(Map<String, String> paramsMap) {
        view.showLoading();
        subscriptions.add(SubAccountApiService.getInstance().getSubAccountInfo(paramsMap)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleInfoResponse,
                        this::handleInfoError));
    }

    private void handleInfoResponse(EPassportApiResponse response) {
        view.hideLoading();
        // Response data is cast to SubAccountInfo before it reaches the view.
        view.showInfo((SubAccountInfo) response.getData());
    }

    private void handleInfoError(Throwable throwable) {
        view.hideLoading();
        // Info-load failures go to showModifyError, which can close the screen.
        view.showModifyError(throwable);
    }


    public void fetchSubAccountInfo(String bizAcctId) {
        // An empty pthd means the key is left out of the request.
        fetchSubAccountInfoWithPthd(bizAcctId, "");
    }

    public void fetchSubAccountInfoWithPthd(String bizAcctId, String pthd) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bizAcctId", bizAcctId);
        paramsMap.put("token", EPassportSdkManager.getToken());
        if (!TextUtils.isEmpty(pthd)) {
            paramsMap.put("pthd", pthd);
        }
        requestSubAccountInfo(paramsMap);
    }

    public void modifySubAccount(String bizAcctId, String remarks, String password,
                                 int loginInterCode, String loginPhone) {
        // Empty pthd and roleId leave those keys out.
        modifySubAccountWithDetails(bizAcctId, remarks, password, loginInterCode, loginPhone,
                "", "");
    }

    public void modifySubAccountWithDetails(String bizAcctId, String remarks, String password,
                                            int loginInterCode, String loginPhone, String pthd, String roleId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", EPassportSdkManager.getToken());
        paramsMap.put("bizAcctId", bizAcctId);
        // partType is always sent; partKey only when it is non-empty.
        paramsMap.put("partType", String.valueOf(ConfigHolder.INSTANCE.getConfig().getPartType()));
        if (!TextUtils.isEmpty(ConfigHolder.INSTANCE.getConfig().getPartKey())) {
            paramsMap.put("partKey", ConfigHolder.INSTANCE.getConfig().getPartKey());
        }
        // Each optional field is sent together with its isSet flag only when present. Example:
        // remarks "shop" adds remarks=shop and isSetRemarks=true, while an empty password adds
        // neither password nor isSetPassword.
        if (!TextUtils.isEmpty(remarks)) {
            paramsMap.put("remarks", remarks);
            paramsMap.put("isSetRemarks", "true");
        }
        if (!TextUtils.isEmpty(password)) {
            paramsMap.put("password", password);
            paramsMap.put("isSetPassword", "true");
        }
        // The phone is sent only with a non-zero code; code 0 with a phone set drops
        // loginInterCode, loginPhone and the flag.
        if (loginInterCode != 0 && !TextUtils.isEmpty(loginPhone)) {
            paramsMap.put("loginInterCode", String.valueOf(loginInterCode));
            paramsMap.put("loginPhone", loginPhone);
            paramsMap.put("isSetLoginPhone", "true");
        }
        if (!TextUtils.isEmpty(pthd)) {
            paramsMap.put("pthd", pthd);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramsMap.put("roleId", roleId);
        }
        requestModifySubAccount(paramsMap);
    }

    private void requestModifySubAccount(Map<String, String> paramsMap) {
        view.showLoading();

        subscriptions.add(SubAccountApiService.getInstance().merchantModifySubAccount(paramsMap)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> recoverFromModifyError(paramsMap, throwable))
                .subscribe(this::handleModifyResponse,
                        this::handleModifyError));
    }

    /**
     * Hides loading, then returns ErrorRetryHelper's observable, giving it requestModifySubAccount
     * to resend the same map as a fresh subscription. Whatever the returned observable emits or
     * raises flows on to handleModifyResponse or handleModifyError.
     */
    private <T> Observable<T> recoverFromModifyError(Map paramsMap, Throwable throwable) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(),
                throwable,
                paramsMap,
                this::requestModifySubAccount);
    }

    private void handleModifyResponse(EPassportApiResponse response) {
        view.hideLoading();
        view.onModifySuccess();
    }

    private void handleModifyError(Throwable throwable) {
        view.hideLoading();
        view.showUpdateError(throwable);
    }

    /**
     * Empty body: the hidden flag forwarded by the fragment has no effect.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void release() {
        subscriptions.unsubscribe();
    }

}

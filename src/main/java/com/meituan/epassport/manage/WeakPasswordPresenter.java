/*
 * Sends the old and new password to the management API off the main thread and reports the outcome
 * to its ResponseView on the main thread. Each request's subscription goes into one
 * CompositeSubscription so cancel can drop them all. detachView clears the view so late callbacks
 * stop at the isViewAttached check.
 */
package com.meituan.epassport.manage;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.ResponseView;
import com.meituan.epassport.base.helper.LifecycleHelper;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeakPasswordPresenter {

    private ResponseView<EPassportApiResponse<NormalResponse>> view;
    private CompositeSubscription subscriptions;

    public WeakPasswordPresenter(ResponseView<EPassportApiResponse<NormalResponse>> view) {
        this.view = view;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Sends the request body under the keys oldPassword and newPassword. showLoading runs on
     * subscribe, and each later callback hides loading again if the view is still alive.
     */
    public void resetPassword2(String oldPwd, String newPwd) {
        HashMap<String, String> map = new HashMap<>();
        map.put("oldPassword", oldPwd);
        map.put("newPassword", newPwd);
        subscriptions.add(ManagerApiService.getInstance().resetPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> this.view.showLoading())
                .subscribe(
                        response -> onResetSuccess(response),
                        error -> onResetError(error)));
    }

    private void onResetSuccess(final EPassportApiResponse response) {
        if (!isViewAttached()) {
            return;
        }
        this.view.hideLoading();
        this.view.onResult(response);
    }

    /**
     * Stream errors never reach onResult; the user only sees a toast asking to check the network,
     * and the screen stays as it was.
     */
    private void onResetError(final Throwable error) {
        if (!isViewAttached()) {
            return;
        }
        this.view.hideLoading();
        final FragmentActivity activity = this.view.getActivity();
        ToastUtils.showToast(activity, activity.getString(R.string.epassport_network_unavailable_please_check));
    }

    /**
     * clear, unlike unsubscribe, leaves the CompositeSubscription usable, so resetPassword2 still
     * works after the fragment resumes. This must run while the view is still set, because it
     * calls hideLoading directly.
     */
    public void cancel() {
        this.subscriptions.clear();
        this.view.hideLoading();
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return LifecycleHelper.isAlive(this.view);
    }
}

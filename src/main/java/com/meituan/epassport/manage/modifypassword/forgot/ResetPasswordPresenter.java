/*
 * Sends the final password reset request of the forgot-password flow and maps its result to view
 * callbacks, hiding loading on either outcome. The request combines the SDK login, the configured
 * part type, a fixed part key, the SMS code kept in the host activity's ViewModel and the new
 * password. Work runs on the io scheduler and results arrive on the main thread.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ResetPasswordPresenter implements IResetPasswordPresenter {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final ResetPasswordView view;

    public ResetPasswordPresenter(ResetPasswordView view) {
        this.view = view;
    }

    @Override
    public void resetPassword(int verifyType, String verifyValue, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login", EPassportSdkManager.getLogin());
        // Concatenating with an empty string turns the part type into its decimal text. Example: 2
        // becomes "2".
        params.put("partType", ConfigHolder.INSTANCE.getConfig().getPartType()+ "");
        params.put("partKey", "0");
        // The ViewModel is looked up through the view's activity, so the SMS code is whatever the
        // verification step stored, or null if it stored none.
        params.put("smsCode", EPassportModifyForgotPasswordActivity.getSmsCode(view.getFragmentActivity()));
        params.put("password", password);

        Subscription subscription = ManagerApiService.getInstance()
                .findPasswordResetPassword(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(response -> onResetSuccess(response), e -> onResetFailure(e));

        subscriptions.add(subscription);
    }

    private void onResetSuccess(EPassportApiResponse result) {
        view.hideLoading();
        view.onResetSuccess();
    }

    private void onResetFailure(Throwable throwable) {
        view.hideLoading();
        view.onResetError(throwable);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear cancels pending subscriptions but, unlike unsubscribe, leaves the composite able
        // to accept new ones.
        subscriptions.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}

/*
 * Sends the old and new password to the reset endpoint and turns the result into view callbacks,
 * showing loading on subscribe and hiding it on either outcome. The constructor records the
 * current login and whether a non-empty password is stored in that login's history record. Only in
 * that case does a successful change overwrite the stored password with the new one. Requests run
 * on the io scheduler and deliver on the main thread. Each subscription is collected so onDestroy
 * can cancel them together.
 */
package com.meituan.epassport.manage.modifypassword;

import android.text.TextUtils;

import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChangePasswordPresenter implements IChangePasswordPresenter {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final ChangePasswordView view;
    private final String login;
    private final boolean hasSavedPassword;
    private final IManagerApi api;

    /**
     * The API is injectable. The one-argument constructor supplies the shared ManagerApiService
     * instance.
     */
    public ChangePasswordPresenter(ChangePasswordView view, IManagerApi api) {
        this.view = view;
        this.login = TokenStore.getLogin();
        HistoryAccountInfo info = TokenStore.getHistoryAccountInfo(this.login);
        // A missing history record and an empty stored password both collapse to "", so
        // hasSavedPassword is false in either case and true only when some password text was kept.
        String password = info != null ? (TextUtils.isEmpty(info.getPassword()) ?"" : info.getPassword()) : "";
        this.hasSavedPassword = !TextUtils.isEmpty(password);
        this.api = api;
    }

    public ChangePasswordPresenter(ChangePasswordView view) {
        this(view, ManagerApiService.getInstance());
    }

    @Override
    public void resetPassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);

        this.subscriptions.add(
                api.resetPassword(params)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::showLoading)
                        .subscribe(new ApiSubscriber(new ApiCallback() {
                            @Override
                            public void onNext(Object o) {
                                // Each emitted item is cast to the response type and handed to
                                // onSuccess.
                                onSuccess((EPassportApiResponse<NormalResponse>) o);
                            }

                            public void onSuccess(EPassportApiResponse<NormalResponse> response) {
                                view.hideLoading();
                                // The flag was fixed at construction. Example: with a stored
                                // password the new one replaces it before the view is told, and
                                // without one nothing is written.
                                if (hasSavedPassword) {
                                    TokenStore.saveAccount(login, newPassword);
                                }

                                view.onChangeSuccess();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.hideLoading();
                                view.onError(throwable);
                            }
                        })));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
       // Unsubscribing cancels any request still running, so no callback reaches a view that has
       // been destroyed.
       subscriptions.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}

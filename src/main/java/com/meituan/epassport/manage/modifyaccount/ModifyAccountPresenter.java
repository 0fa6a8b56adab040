/*
 * Talks to the manager API for the account-change screen and reports back through
 * ModifyAccountView. loadAccountInfo fetches the current account with the session token.
 * changeLoginName sends the new login, rewrites the locally stored login records and then tells
 * the view. Both requests subscribe on the io scheduler, deliver to the main thread and show the
 * view's loading state around the call, and they are kept in one CompositeSubscription that
 * onDestroy unsubscribes.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyAccountPresenter implements ModifyAccountPresenterContract {

    private final ModifyAccountView view;
    private final IManagerApi managerApi;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Read once at construction, and updateStoredLogin moves stored records away from this value,
     * so it names the account that was signed in when the presenter was built.
     */
    private final String currentLogin;

    public ModifyAccountPresenter(ModifyAccountView view, IManagerApi api) {
        this.view = view;
        currentLogin = TokenStore.getLogin();
        this.managerApi = api;
    }

    /**
     * Used by the fragment, while the two-argument form lets a different IManagerApi be supplied.
     */
    public ModifyAccountPresenter(ModifyAccountView view) {
        this(view, ManagerApiService.getInstance());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // After unsubscribe, a CompositeSubscription also unsubscribes anything added later, so
        // requests started after destroy are cancelled at once.
        subscriptions.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    public void changeLoginName(final String loginName) {
        Map<String, String> data = new HashMap<>();
        data.put("newLogin", loginName);
        // Loading is shown before subscribing and hidden in both onNext and onError, so either
        // outcome clears it.
        view.showLoading();
        subscriptions.add(
                managerApi.resetLoginName(data)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .filter(response -> updateStoredLogin(loginName, response))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> response) {
                                view.hideLoading();
                                view.onAccountModified();
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.hideLoading();
                                view.onModifyAccountError(error);
                            }
                        }))
        );
    }

    /**
     * Moves local records from currentLogin to the new name. Example: with currentLogin shop_a and
     * loginName shop_b, the saved login becomes shop_b. A history entry for shop_a is removed and
     * saved again under shop_b with the same password, and a stored User for shop_a is removed,
     * renamed to shop_b and saved. Either step is skipped when nothing is stored under shop_a.
     */
    private Boolean updateStoredLogin(String loginName, EPassportApiResponse response) {
        TokenStore.saveLogin(loginName);

        HistoryAccountInfo historyAccountInfo = TokenStore.getHistoryAccountInfo(currentLogin);
        if (historyAccountInfo != null) {
            TokenStore.removeHistoryAccount(currentLogin);
            TokenStore.saveAccount(loginName, historyAccountInfo.getPassword());
        }

        User user = TokenStore.getUser(currentLogin);
        if (user != null) {
            TokenStore.removeUser(currentLogin);
            user.setLogin(loginName);
            TokenStore.saveAccount(user);
        }

        return true;
    }

    public void loadAccountInfo() {
        view.showLoading();
        subscriptions.add(
                managerApi.getCurrentAccountInfo(EPassportSdkManager.getToken())
                        .compose(ResponseTransformer.<EPassportApiResponse<BizAccountInfo>>create())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<BizAccountInfo>>() {
                            @Override
                            public void onNext(EPassportApiResponse<BizAccountInfo> response) {
                                view.hideLoading();
                                // The view receives only the account part of the response data,
                                // which supplies the masked login it displays.
                                view.showAccountInfo(response.getData().getBizAccount());
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.hideLoading();
                                view.showAccountInfoError(error);
                            }
                        }))
        );
    }

}

/*
 * Keeps one lazily created instance and refreshes the stored account from the server.
 * updateUserInfo fetches with the saved access token on an IO thread. On the main thread, store
 * copies the returned business account into the saved token model and saves a new User built from
 * it.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in user that web pages see: the sign-in SDK's current account. updateUserInfo reads the account
 * again from the sign-in server and stores it, so the page's next user-info read shows what it changed.
 */
public class UserCenter {

    private static UserCenter instance;

    /**
     * Synchronized so two concurrent first calls still create only one instance.
     */
    public static synchronized UserCenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenter();
        }
        return instance;
    }

    public void updateUserInfo(Activity activity) {
        final String token = TokenStore.getAccessToken();
        // With no saved token there is nothing to query, so no request is made.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Errors are ignored, which leaves the stored account as it was.
        EPassportBaseApiService.getInstance().getBgSources(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> store(response), error -> { });
    }

    private void store(EPassportApiResponse<TokenBaseModel> response) {
        TokenBaseModel model = TokenStore.getTokenBaseModel();
        String login = TokenStore.getLogin();
        // If any piece is missing, in the answer or in the stored state, nothing is saved, so no
        // partial account is written.
        if (response == null || !response.isSuccess() || response.getData() == null
                || response.getData().getBizAcct() == null || model == null || login == null) {
            return;
        }
        // Only the business account is replaced; the rest of the stored model and the login stay
        // as saved.
        model.setBizAcct(response.getData().getBizAcct());
        TokenStore.saveAccount(new User(login, model));
    }
}

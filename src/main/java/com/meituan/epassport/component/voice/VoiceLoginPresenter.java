/*
 * Logs in with the phone and voice code in a MobileLoginInfo and reports to a
 * FragmentResultCallback. Loading is shown first and hidden on either outcome before the success
 * or the failure is reported.
 */
package com.meituan.epassport.component.voice;

import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.core.basis.FragmentResultCallback;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.network.model.BizApiResponse;

/**
 * Logs in with a code received by voice call and hands the account to the dialog; the login is
 * stored as the current one.
 */
public class VoiceLoginPresenter {
    private final FragmentResultCallback<BizApiResponse<User>> callback;

    public VoiceLoginPresenter(FragmentResultCallback<BizApiResponse<User>> callback) {
        this.callback = callback;
    }

    public void execute(MobileLoginInfo info) {
        callback.showLoading();
        NewApiRequests.login(NewApiRequests.api().mobileLogin(info.createPostMap()))
                .subscribe(model -> {
                    // The token is stored before the owner hears of success, so the owner already
                    // finds the new login stored.
                    TokenStore.saveToken(model);
                    callback.dismissLoading();
                    // The login reply is turned into a User and wrapped in the BizApiResponse type
                    // the callback expects.
                    callback.onPostSuccess(new BizApiResponse<>(NewApiRequests.toUser(model)));
                }, e -> {
                    callback.dismissLoading();
                    callback.onPostFailure(ErrorHandler.getInstance().convert(e));
                });
    }
}

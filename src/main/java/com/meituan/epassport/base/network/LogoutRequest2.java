/*
 * Logs the current account out. With no stored access token it fails at once with a localized
 * not-logged-in message; otherwise it posts the logout request on the io scheduler and handles the
 * result on the main thread. A failed status or a thrown error leaves the local login state
 * untouched and calls onFailure with a message.
 */
package com.meituan.epassport.base.network;

import android.text.TextUtils;

import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.Logger2;
import com.meituan.epassport.base.util.StringUtils;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注销当前登录的账号，对外暴露{@link #logout2(LogoutCallback)}接口。
 */
public class LogoutRequest2 {

    /**
     * 未登录时直接回调失败；否则请求logout接口，成功后清除本地登录信息并回调结果
     *
     * @param callback 结果回调
     */
    public static void logout2(final LogoutCallback callback) {
        // TextUtils.isEmpty treats both null and an empty token as logged out, and no network call
        // is made in that case.
        if (TextUtils.isEmpty(TokenStore.getAccessToken())) {
            callback.onFailure(StringUtils.getStringById(R.string.epassport_login_unlogin));
        } else {
            Logger2.log("LogoutRequest", "start logout");
            // The request posts an empty field map; withCredentials puts the credentials in the
            // params holder, not in this map. ResponseTransformer is composed upstream of
            // observeOn, so its work runs on the io scheduler.
            EPassportBaseApiService.getInstance().logout(new HashMap<String, String>()).compose(ResponseTransformer.<EPassportApiResponse<LogoutResult>>create()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<EPassportApiResponse<LogoutResult>>(new ApiCallback<EPassportApiResponse<LogoutResult>>() {
                        @Override
                        public void onNext(EPassportApiResponse<LogoutResult> result) {
                            handleResponse(result);
                        }

                        private void handleResponse(EPassportApiResponse<LogoutResult> response) {
                            if (response.isSuccess()) {
                                Logger2.log("LogoutRequest", "log out success!");
                                // The token is cleared before the account info, and both before
                                // onSuccess, so the callback already sees a logged-out store.
                                TokenStore.clearToken();
                                TokenStore.clearAccountInfo();
                                callback.onSuccess();
                            } else {
                                Logger2.log("LogoutRequest", "log out failed!");
                                // The localized logout-failed text is handed to getStatusMessage
                                // as the fallback message.
                                callback.onFailure(response.getStatusMessage(StringUtils.getStringById(R.string.epassport_logout_failed)));
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            Logger2.logError("LogoutRequest", error);
                            // The error is only logged; the caller receives the generic localized
                            // text, not the error's own message.
                            callback.onFailure(StringUtils.getStringById(R.string.epassport_logout_failed));
                        }
                    }));
        }
    }
}

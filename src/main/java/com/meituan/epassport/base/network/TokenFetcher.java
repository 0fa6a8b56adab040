/*
 * Renews the stored access token by posting the stored refresh token on an io thread, then saves
 * the new token; failures are only logged. A shared AtomicBoolean makes a call return at once
 * while another renewal is under way, and it is cleared when the request ends either way.
 */
package com.meituan.epassport.base.network;

import android.text.TextUtils;

import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.schedulers.Schedulers;

/**
 * Renews the access token in the background with the refresh token; one renewal at a time.
 */
public final class TokenFetcher {
    /**
     * Set only by the caller that wins compareAndSet, and cleared in doOnTerminate on success or
     * error.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);

    private TokenFetcher() {
    }

    public static void refreshToken3() {
        String refreshToken = TokenStore.getRefreshToken();
        // No refresh token means nothing to renew, and compareAndSet lets only one of several
        // concurrent calls pass this point.
        if (TextUtils.isEmpty(refreshToken) || !refreshing.compareAndSet(false, true)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        // ResponseTransformer turns an error envelope into a ServerException, so such an answer
        // reaches the logging handler instead of saveAccessToken.
        EPassportBaseApiService.getInstance().refreshToken(params)
                .compose(ResponseTransformer.<EPassportApiResponse<RefreshToken>>create())
                .subscribeOn(Schedulers.io())
                .doOnTerminate(() -> refreshing.set(false))
                .subscribe(response -> TokenStore.saveAccessToken(response.getData().getAccessToken()),
                        error -> Logger2.logError("TokenFetcher", error));
    }
}

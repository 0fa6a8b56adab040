/*
 * Gives the first look at a failed request. handleError() returns an Observable that either
 * rethrows the error or, for an expired token, renews the token and replays the request through
 * the caller's retry action. The caller's params map is updated in place with the new token.
 */
package com.meituan.epassport.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * First look at a failed request: a locked account gets the locked dialog of the screen shown, and a
 * request refused for an expired token is sent again with a renewed one. Everything else goes on as
 * the error it was.
 */
public final class ErrorRetryHelper {
    public static final int CODE_TOKEN_EXPIRED = 1011;

    private ErrorRetryHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> handleError(FragmentActivity activity, Throwable e, Map params, Action1<Map> retry) {
        // Errors that are not server errors pass through unchanged, and so does every error when
        // the activity is no longer usable.
        if (!(e instanceof ServerException) || ActivityUtils.isActivityInvalid(activity)) {
            return Observable.error(e);
        }
        ServerException error = (ServerException) e;
        // The locked dialog is only shown, not handled here. The branch falls through to the final
        // return, so the subscriber still receives the error.
        if (error.code == ErrorHandler.CODE_ACCOUNT_LOCKED) {
            EPassportBaseFragment fragment = shownFragment(activity);
            if (fragment != null) {
                fragment.showErrorDialog(error.getErrorMessage(), R.string.epassport_account_locked_call);
            }
        } else if (error.code == CODE_TOKEN_EXPIRED && params.containsKey("token")
                && !TextUtils.isEmpty(TokenStore.getRefreshToken())) {
            Map<String, String> refresh = new HashMap<>();
            refresh.put("refreshToken", TokenStore.getRefreshToken());
            // The refresh runs on an io thread and its result arrives on the main thread. If the
            // refresh fails, flatMap never runs and the refresh's own error goes downstream
            // instead of the original one.
            return EPassportBaseApiService.getInstance().refreshToken(refresh)
                    .compose(ResponseTransformer.<EPassportApiResponse<RefreshToken>>create())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(response -> {
                        TokenStore.saveAccessToken(response.getData().getAccessToken());
                        // The caller's map is overwritten, so the replayed request uses the token
                        // just saved.
                        params.put("token", TokenStore.getAccessToken());
                        retry.call(params);
                        // The retried request reports through its own subscription. This stream
                        // only completes, with no item and no error.
                        return Observable.empty();
                    });
        }
        return Observable.error(e);
    }

    /**
     * Returns the first visible EPassportBaseFragment in the manager's order, or null when none is
     * visible.
     */
    private static EPassportBaseFragment shownFragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EPassportBaseFragment && fragment.isVisible()) {
                return (EPassportBaseFragment) fragment;
            }
        }
        return null;
    }
}

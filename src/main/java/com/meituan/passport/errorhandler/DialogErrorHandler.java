/*
 * Handles error 101055 by reporting it and showing an error dialog. The caller's RetryTransformer
 * then turns the dialog's integer stream into the User stream that replaces the failed one. Any
 * other code, or a null transformer, passes the exception on unchanged.
 */
package com.meituan.passport.errorhandler;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.ErrorDialogHelper;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.AnalyticsTracker;

import rx.Observable;

public class DialogErrorHandler extends ApiErrorHandler<User> {

    private RetryTransformer retryHandler;

    private String action;

    private String loginType;

    public DialogErrorHandler(FragmentActivity activity, RetryTransformer retryHandler, String loginType,
                              String action) {
        super(activity);
        this.retryHandler = retryHandler;
        this.action = action;
        this.loginType = loginType;
    }

    @Override
    public Observable<User> handleApiException(ApiException ex, FragmentActivity activity) {
        if (ex.code != 101055 || retryHandler == null) {
            return Observable.error(ex);
        }

        AnalyticsTracker.getInstance().reportErrorCode(activity, ex.code, loginType, action);
        AnalyticsTracker.getInstance().reportLoginResult(activity, loginType, action, ex.code);
        AnalyticsTracker.getInstance().reportVerifyResult(activity, loginType, action, ex.code);

        return retryHandler.retry(ErrorDialogHelper.show(ex.getMessage(), activity));
    }


    /**
     * The caller supplies the retry policy: it gets the Observable<Integer> from
     * ErrorDialogHelper.show and must return the User stream that stands in for the failed
     * request.
     */
    public interface RetryTransformer {

        Observable<User> retry(Observable<Integer> observable);

    }

}

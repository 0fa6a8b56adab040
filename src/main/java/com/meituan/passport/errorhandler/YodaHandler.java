/*
 * Hands each ApiException to YodaErrorResolver. When the resolver takes it, the shared
 * resultSubject is returned in place of the error, and the resolver's success callback feeds that
 * subject later. A non-empty requestCode starts a page-data request whose stream is subscribed
 * into the subject. An empty requestCode shows an error toast and completes the subject.
 */
package com.meituan.passport.errorhandler;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.YodaErrorResolver;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.RequestUtils;
import com.meituan.passport.utils.ServiceProvider;
import com.sankuai.meituan.android.ui.widget.TipToast;

import rx.Observable;
import rx.subjects.PublishSubject;

public class YodaHandler extends ApiErrorHandler<YodaResult> {

    private PublishSubject<YodaResult> resultSubject = PublishSubject.create();

    public YodaHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Observable<YodaResult> handleApiException(ApiException ex, FragmentActivity activity) {
        Throwable unhandledResult = new YodaErrorResolver(activity,
                requestCode -> onVerifySuccessful(activity, requestCode)).resolve(ex);

        // A null from resolve means the resolver has taken the exception. Any non-null Throwable
        // continues down the chain.
        if (unhandledResult == null) {
            return this.resultSubject;
        }

        return Observable.error(unhandledResult);
    }

    private void onVerifySuccessful(FragmentActivity activity, String requestCode) {

        if (TextUtils.isEmpty(requestCode)) {
            if (activity != null && activity.getResources() != null) {
                new TipToast(activity, activity.getResources().getString(R.string.passport_tips_io_error),
                        0)
                        .show();
            }

            // Completing without an item ends the caller's stream quietly after the toast.
            resultSubject.onCompleted();
            return;
        }

        // 用 requestCode 请求 PageData
        RequestUtils.withParams((pageType, actionId) -> ServiceProvider.getPassportService().getPageData(requestCode,
                pageType, actionId))
        .subscribe(resultSubject);
    }

}

/*
 * Turns an API error into a Yoda verification, and returns a shared subject that later carries the
 * outcome. handleApiException passes the error to YodaErrorResolver. A null result means the
 * resolver took the error and will call startYodaVerify; anything else is emitted as an error.
 * startYodaVerify completes the subject on an empty code, or starts YodaConfirm, whose listener
 * feeds the success callback's observable into the subject or errors it on cancel or failure.
 * AnalyticsTracker calls depend on trackEnabled, while first-verification reports are sent in
 * every listener callback.
 */
package com.meituan.passport.errorhandler;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.passport.bindphone.BindPhoneActivity;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.FirstYodaVerifyReporter;
import com.meituan.passport.exception.report.ErrorReporter;
import com.meituan.passport.handler.exception.YodaErrorResolver;
import com.meituan.passport.utils.AnalyticsTracker;
import com.meituan.passport.utils.ExceptionLogger;
import com.meituan.passport.utils.YodaLogger;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Resumes an API error by running a Yoda verification and emitting the result
 * of the success callback through a subject.
 */
public class YodaVerifyHandler<T> extends ApiErrorHandler<T> {
    /**
     * Receives the request code and the verification result, and returns the observable that
     * replaces the failed call; the subject subscribes to it, so its items, completion or error
     * reach the caller.
     */
    public interface YodaSuccessCallback<T> {
        Observable<T> yodaSuccess(String requestCode, String responseCode);
    }

    private YodaSuccessCallback<T> successCallback;
    /**
     * handleApiException returns this subject before verification finishes, and a PublishSubject
     * does not replay, so subscribers see only events pushed after they subscribe.
     */
    private PublishSubject<T> resultSubject = PublishSubject.create();
    private String bizType;
    private String scene;

    private boolean trackEnabled = true;

    /**
     * Passed with bizType to FirstYodaVerifyReporter, both to pick the failure case and to tag
     * every report.
     */
    private boolean notBindPhone = true;

    public YodaVerifyHandler(FragmentActivity activity, YodaSuccessCallback<T> successCallback, String type, String scene) {
        super(activity);
        this.successCallback = successCallback;
        this.bizType = type;
        this.scene = scene;
        // False only when the host activity is a BindPhoneActivity.
        this.notBindPhone = !(activity instanceof BindPhoneActivity);
    }

    @Override
    public Observable<T> handleApiException(final ApiException e, final FragmentActivity activity) {
        // The resolver gets a lambda so it can start verification with the request code it finds;
        // a null return means the subject will carry the result.
        Throwable t = new YodaErrorResolver(activity, requestCode -> startYodaVerify(e, activity, requestCode)).resolve(e);
        if (t == null) {
            if (trackEnabled) {
                AnalyticsTracker.getInstance().trackApiFailure(activity, e.code, bizType, scene);
            }
            return resultSubject;
        }
        return Observable.error(t);
    }

    private void startYodaVerify(ApiException e, final FragmentActivity activity, String requestCode) {
        // With an empty request code there is nothing to verify, so the stream completes with no
        // item and no error.
        if (TextUtils.isEmpty(requestCode)) {
            resultSubject.onCompleted();
        } else {
            ErrorReporter.getInstance().report(e);
            if (trackEnabled) {
                // -999 is sent in place of an error code when e is null.
                AnalyticsTracker.getInstance().trackYodaResult(activity, bizType, scene, e != null ? e.code : -999);
            }
            if (trackEnabled && TextUtils.equals("account", bizType)) {
                AnalyticsTracker.getInstance().trackAccountResult(activity, bizType, scene, e != null ? e.code : -999);
            }
            try {
                YodaConfirm yodaConfirm = YodaConfirm.getInstance(activity, new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String result) {
                        // Only a non-empty request code runs the success callback and the tracking
                        // with result 1; the report below runs either way.
                        if (!TextUtils.isEmpty(requestCode)) {
                            if (successCallback != null) {
                                successCallback.yodaSuccess(requestCode, result).subscribe(resultSubject);
                            }
                            if (trackEnabled) {
                                AnalyticsTracker.getInstance().trackYodaResult(activity, bizType, scene, 1);
                            }
                        }

                        // The first verification counts as failed with code 1 when isOauthBound
                        // holds and the result is empty; otherwise success is reported.
                        if (FirstYodaVerifyReporter.isOauthBound(bizType, notBindPhone) && TextUtils.isEmpty(result)) {
                            ((FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify")).reportFailure(1, "没有responseCode", bizType, notBindPhone, "first_yoda_verify_no_response_code");
                        } else {
                            ((FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify")).reportSuccess(bizType, notBindPhone);
                        }


                        YodaLogger.log("YodaConfirmSDKErrorResumeHandler.errorResume", "onYodaResponse", "requestCode is : " + requestCode);
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        // Cancelling ends the caller's stream with an ApiException of code 2.
                        resultSubject.onError(new ApiException("", 2, ""));
                        YodaLogger.log("YodaConfirmSDKErrorResumeHandler.errorResume", "onCancel", "requestCode is : " + requestCode);

                        ((FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify")).reportFailure(0, "取消一次验证", bizType, notBindPhone, "first_yoda_verify_cancel");
                    }

                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        // A failed verification uses code 3; a null error falls back to code 0 and
                        // an empty message in the report, and to -999 in tracking.
                        resultSubject.onError(new ApiException("", 3, ""));
                        ((FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify")).reportFailure(error != null ? error.code : 0, error != null ? error.message : "", bizType, notBindPhone, "first_yoda_verify_failed");
                        if (trackEnabled) {
                            AnalyticsTracker.getInstance().trackYodaResult(activity, bizType, scene, error != null ? error.code : -999);
                        }

                        YodaLogger.log("YodaConfirmSDKErrorResumeHandler.errorResume", "onError", "requestCode is : " + requestCode + ", , error code is : " + (error == null ? "error is null" : error.code));
                    }
                });
                // Control passes to the Yoda flow here; the listener fires later, so the subject
                // stays open until one of its callbacks runs.
                yodaConfirm.startConfirm(requestCode);
            } catch (Exception exception) {
                // A failure to start is logged and passed to the subject as an error.
                ExceptionLogger.log(exception);
                resultSubject.onError(exception);
            }
        }

    }

}

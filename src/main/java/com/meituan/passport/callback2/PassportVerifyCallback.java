/*
 * Adds a verification step to the base failure handling. When handleApiException sees a code that
 * ApiExceptionChecker marks as needing verification, it pulls a ticket and request code from the
 * exception data and runs YodaVerificationHandler on the current activity; for any other code it
 * shows the message as a toast. The listener sends a response to onYodaResult, a cancel to
 * onApiError and an error to onYodaError, and each outcome is tracked through AnalyticsTracker and
 * the first or second verify reporter. Responses go to onVerifyResponse, and loginType and action
 * come from the SceneInfo passed at construction.
 */
package com.meituan.passport.callback2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.e_2;
import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.ApiExceptionChecker;
import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.FirstYodaVerifyReporter;
import com.meituan.passport.exception.login.SecondYodaVerifyReporter;
import com.meituan.passport.manager.PassportManager;
import com.meituan.passport.pojo.SceneInfo;
import com.meituan.passport.utils.AnalyticsTracker;
import com.meituan.passport.utils.ParamParser;
import com.meituan.passport.utils.ToastUtils;
import com.meituan.passport.utils.YodaLogger;
import com.meituan.passport.yoda.YodaVerificationHandler;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class PassportVerifyCallback<T> extends PassportBaseCallback<T> {

    /**
     * The activity is held weakly so that a pending network callback does not keep it reachable.
     * Every read of it checks for null.
     */
    private WeakReference<FragmentActivity> activityRef;

    private String loginType;

    private String action;

    /**
     * This field is only ever true here. It is passed to the reporters on both success and
     * failure.
     */
    private boolean trackVerify = true;

    /**
     * sceneInfo must not be null. Only its loginType and action are kept.
     */
    public PassportVerifyCallback(FragmentActivity activity, SceneInfo sceneInfo) {
        activityRef = new WeakReference<>(activity);
        this.loginType = sceneInfo.loginType;
        this.action = sceneInfo.action;
    }

    public FragmentActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * The toast appears only while the activity is still reachable. Once it has been collected,
     * the user sees nothing.
     */
    protected void showErrorToast(Call<T> call, @NonNull ApiException exception) {
        if (activityRef != null) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                ToastUtils.makeToast(activity, exception.getMessage()).show();
            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onVerifyResponse(call, response);
    }

    /**
     * yoda 审核结果回调
     */
    protected abstract void onYodaResult(@NonNull final ApiException exception, final String requestCode, final String responseCode, final String userTicket);

    /**
     * yoda SDK 内部的错误回调
     * @param exception 接口错误异常
     * @param requestCode yoda 请求码
     * @param error yoda 内部的error对象
     */
    protected void onYodaError(@NonNull final ApiException exception, final String requestCode, com.meituan.android.yoda.retrofit.Error error) {
    }
    /**
     * yoda 取消验证时回调
     */
    protected void onApiError(@NonNull ApiException exception) {

    }

    @Override
    public void handleApiException(Call<T> call, @NonNull final ApiException exception) {
        //如果需要弹yoda
        if (ApiExceptionChecker.needsYodaVerify(exception.code)) {
            //进行拦截
            final FragmentActivity activity = getActivity();
            // If the activity is gone, the exception is dropped: there is no toast, no tracking
            // and no subclass callback.
            if (activity == null) {
                return;
            }
            String ticket, requestCode;
            e_2 yodaConfirm = null;
            //101157 时 requestCode 在 param 中, 并弹出确认样式
            if (exception.code == 101157) {
                HashMap<String, String> multiMap = ParamParser.parse(exception.data, "userTicket", "param");
                ticket = multiMap.get("userTicket");
                String param = multiMap.get("param");
                Uri uri = Uri.parse("?" + param);
                requestCode = uri.getQueryParameter("requestCode");
                yodaConfirm = e_2.a()
                        .a(activity.getResources().getString(R.string.passport_confirm_title))
                        .b(activity.getResources().getString(R.string.passport_confirm_toast))
                        .a(R.style.PassportYodaStyle);
            } else {
                // For other codes, ticket and requestCode are read directly from the data.
                // yodaConfirm stays null, so the handler receives a null config.
                HashMap<String, String> multiMap = ParamParser.parse(exception.data, "ticket", "requestCode");
                ticket = multiMap.get("ticket");
                requestCode = multiMap.get("requestCode");
            }
            // The provider is registered again on every verification, and always before verify is
            // called.
            setNetEnvProvider();
            // These are final locals so the anonymous listener can capture them. Whether this is a
            // first or a second verification is fixed at this point.
            final String finalTicket = ticket;
            final boolean isFirstVerify = ApiExceptionChecker.isFirstYodaVerify(exception.code);
            // The triggering exception code is recorded first. Later outcomes record 1 for a
            // response or the error code for a failure.
            recordVerifyResult(activity, isFirstVerify, exception.code);
            //开始调用yoda
            YodaVerificationHandler handler = new YodaVerificationHandler(activity);
            handler.setConfig(yodaConfirm);
            handler.verify(requestCode, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    // The subclass result runs before tracking, even when responseCode is empty.
                    // That case still records 1 in analytics but is reported as a failure with
                    // code 1.
                    onYodaResult(exception, requestCode, responseCode, finalTicket);
                    recordVerifyResult(activity, isFirstVerify, 1);
                    if (!TextUtils.isEmpty(responseCode)) {
                        reportYodaVerify(isFirstVerify);
                    } else {
                        reportYodaError(isFirstVerify, 1, "没有responseCode", "no_response_code");
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    YodaLogger.log("PassportVerifyCallback.onFail", "YodaVerificationHandler onCancel", "");
                    // A cancel records no analytics event. It only sends a failure report with
                    // code 0 and status cancel.
                    onApiError(exception);
                    reportYodaError(isFirstVerify, 0, "取消验证", "cancel");
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    YodaLogger.log("PassportVerifyCallback.onFail", "YodaVerificationHandler onError code = " + (error == null ? "-999" : error.code), "onError msg = " + (error == null ? "-999" : error.message));
                    onYodaError(exception, requestCode, error);
                    // A null error becomes -999, both in the log and in the recorded and reported
                    // code.
                    int code = error != null ? error.code : -999;
                    recordVerifyResult(activity, isFirstVerify, code);
                    reportYodaError(isFirstVerify, code, "验证失败", "failed");
                }
            });
        } else {
            // A risk-control denial is only logged. The toast below is shown for it just as for
            // any other error that needs no verification.
            if (ApiExceptionChecker.isRiskControlDenied(exception)) {
                //风控拒绝
                YodaLogger.log("PassportVerifyCallback.onFail", "isRickControlDenied", "");
            }
            showErrorToast(call, exception);
        }
    }

    /**
     * Every response reaches this method, because onResponse forwards directly to it.
     */
    abstract protected void onVerifyResponse(final Call<T> call, final Response<T> response);

    /**
     * 提供给yoda的网络环境
     */
    private void setNetEnvProvider() {
        // The environment is read on each getNetEnv call rather than captured once, so later
        // config changes are picked up.
        com.meituan.android.yoda.j.d.b().a(new com.meituan.android.yoda.j.c() {
            @Override
            public int getNetEnv() {
                int env = PassportManager.getInstance().getConfig().getEnvironment();
                return toNetEnv(env);
            }
        });
    }

    /**
     * 记录验证事件
     */
    private void recordVerifyResult(FragmentActivity activity, boolean isFirst, int code) {
        // First verifications record the action as well. Second ones record only loginType and the
        // code.
        if (isFirst) {
            AnalyticsTracker.getInstance().trackFirstVerify(activity, loginType, action, code);
        } else {
            AnalyticsTracker.getInstance().trackSecondVerify(activity, loginType, code);
        }
    }

    /**
     * 上报yoda验证成功事件
     *
     * @param isFirstVerify 是否是首次验证回调,true=首次验证回调，false=二次验证回调
     */
    private void reportYodaVerify(boolean isFirstVerify) {
        if (isFirstVerify) {
            // These casts depend on the factory returning the matching reporter type for each key;
            // any other type throws ClassCastException.
            FirstYodaVerifyReporter verifyEventReporter = (FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify");
            verifyEventReporter.reportSuccess(loginType, trackVerify);
        } else {
            SecondYodaVerifyReporter verifyEventReporter = (SecondYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("second_yoda_verify");
            verifyEventReporter.reportSuccess(loginType, trackVerify);
        }
    }

    /**
     * 上报yoda验证失败事件
     *
     * @param isFirstVerify 是否是首次验证回调,true=首次验证回调，false=二次验证回调
     */
    private void reportYodaError(boolean isFirstVerify, int code, String msg, String status) {
        if (isFirstVerify) {
            FirstYodaVerifyReporter verifyEventReporter = (FirstYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("first_yoda_verify");
            // The status suffix becomes part of the event name. For example, a first-verification
            // cancel is reported as 'first_yoda_verify_cancel'.
            verifyEventReporter.reportFailure(code, msg, loginType, trackVerify, "first_yoda_verify_" + status);
        } else {
            SecondYodaVerifyReporter verifyEventReporter = (SecondYodaVerifyReporter) LoginEventReporterFactory.getInstance().getReporter("second_yoda_verify");
            verifyEventReporter.reportFailure(code, msg, loginType, trackVerify, "second_yoda_verify_" + status);
        }
    }

    /**
     * Environment 3 maps to 5, and every other value maps to 1. For example, 1 gives 1 and 2 also
     * gives 1.
     */
    private int toNetEnv(int netEnv) {
        switch (netEnv) {
            case 1:
                return 1;
            case 3:
                return 5;
        }
        return 1;
    }
}

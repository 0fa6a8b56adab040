/*
 * Completes SMS dynamic-code login. execute() needs a live activity and a SmsVerifyResult, and
 * otherwise does nothing. It builds an error chain of reopen-agreement, secondary, identity
 * verification and login error handlers. It then calls mobileLoginv3 with the request params, the
 * verify result's response code and, when signup is enabled, the signup code. With no success
 * callback set, a DynamicLoginCallback that does not dismiss on success is used instead.
 */
package com.meituan.passport.login;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.R;
import com.meituan.passport.callback.DynamicLoginCallback;
import com.meituan.passport.chain.TaskChain;
import com.meituan.passport.errorhandler.ApiErrorHandler;
import com.meituan.passport.errorhandler.IdentifyVerificationHandler;
import com.meituan.passport.chain.errorhandler.LoginErrorHandler;
import com.meituan.passport.errorhandler.ReopenAgreementHandler;
import com.meituan.passport.chain.errorhandler.SecondaryErrorHandler;
import com.meituan.passport.exception.report.ReportHelper;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SmsCodeRequest;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.service.RequestExecutor;
import com.meituan.passport.service.ResultCallback;
import com.meituan.passport.utils.ApiUtils;
import com.meituan.passport.utils.ExtraParamProvider;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;
import rx.functions.Func2;

public class SmsVerifyLoginTask extends BaseLoginTask<SmsCodeRequest, User> {

    private SmsResult smsResult;
    private String requestId;

    public SmsVerifyLoginTask(SmsResult smsResult, String requestId) {
        this.smsResult = smsResult;
        this.requestId = requestId;
    }

    @Override
    protected void execute() {
        final ResultCallback<User> successCallback = getSuccessCallback();
        final FragmentActivity activity = getActivity();
        // Read once up front; the signup code itself is read inside the call.
        final boolean signupEnabled = PassportConfig.isSignupEnabled();

        // instanceof is false for null as well, so any result that is not a SmsVerifyResult ends
        // the task here.
        if (activity == null || smsResult == null || !(smsResult instanceof SmsVerifyResult)) {
            return;
        }

        ResultCallback<User> callback = successCallback;
        if (callback == null) {
            // The fallback callback is built from smsResult.action, the same value that picks the
            // reporter and loading text below.
            callback = new DynamicLoginCallback(activity, smsResult.action);
            ((DynamicLoginCallback) callback).setDismissOnSuccess(false);
        }

        boolean needIdentifyConfirm;
        // Only the presence of the parameter matters; its value is never read.
        if (request.findParam("needIdentifyConfirm") != null) {
            needIdentifyConfirm = true;
        } else {
            needIdentifyConfirm = false;
        }

        IdentifyVerificationHandler identifyHandler;
        // With confirmation, the handler also gets the phone number, country code, the "dynamic"
        // channel and the success callback; without it, the handler gets only the map params.
        if (needIdentifyConfirm) {
            identifyHandler = new IdentifyVerificationHandler(activity, request.phoneParam.getValue().number, request.phoneParam.getValue().countryCode, "dynamic", getSuccessCallback(), request.getMapParams());
        } else {
            identifyHandler = new IdentifyVerificationHandler(activity, request.getMapParams());
        }

        final ApiErrorHandler smsLoginErrorHandler =
                (ApiErrorHandler) TaskChain.Builder.create()
                        .add(new ReopenAgreementHandler(activity, getSuccessCallback(), getLoadingCallback(), request.phoneParam, requestId, "dynamic", request.getMapParams()))
                        .add(new SecondaryErrorHandler(activity, request.phoneParam.getValue().number, 200, requestId, "dynamic", request.getMapParams(), request.phoneParam.getValue().countryCode))
                        .add(identifyHandler)
                        .add(new LoginErrorHandler(activity, getSuccessCallback(), getLoadingCallback(), "dynamic", request.getMapParams()))
                        .build();

        // Read once before the call, and then captured by the observable.
        final String ebInfo = ExtraParamProvider.getInstance().getParam("sms_login");
        final Observable smsLogin = RxUtils.createObservable(new Func2<String, String, Observable<User>>() {
            @Override
            public Observable<User> call(String yodaCode, String yodaToken) {
                // RxUtils supplies the two values passed after the response code; the signup code
                // is sent as a string (a code of 7 becomes "7") only when signup is enabled, and
                // as an empty string otherwise.
                return ApiUtils.getLoginApi().mobileLoginv3(request.buildParams(), ((SmsVerifyResult) smsResult).responseCode, yodaCode, yodaToken, signupEnabled ? String.valueOf(PassportConfig.getSignupCode()) : "", ebInfo);
            }
        });

        // action 3 is a login that also registers a new account
        RequestExecutor.create().setApiErrorHandler(smsLoginErrorHandler)
                .setTask(createTaskWithCode(activity, 200))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(smsLogin)
                .setCallback(callback)
                .setReporter(ReportHelper.forSignup(smsResult.action == 3))
                .setLoadingText(smsResult.action == 3 ? R.string.passport_signup_loading : R.string.passport_login_loading)
                .execute();
        request.release();
    }
}

/*
 * Drives SMS-code login. execute() always creates a fresh SmsPresenter for the request. If the
 * request has no SMS code yet and a live activity exists, it first calls mobileLoginApply to
 * obtain one. The SmsCodeCallback then routes the returned code to onSmsCodeReceived, which stores
 * it with its action in the request and starts the presenter. Otherwise the presenter starts
 * straight away. The task is the presenter's callback: success goes to the success callback, and
 * failure goes to the error handler.
 */
package com.meituan.passport.login;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.passport.callback.SmsCodeCallback;
import com.meituan.passport.chain.TaskChain;
import com.meituan.passport.errorhandler.ApiErrorHandler;
import com.meituan.passport.errorhandler.YodaHandler;
import com.meituan.passport.chain.task.CodeTask;
import com.meituan.passport.chain.task.ErrorCodeTask;
import com.meituan.passport.chain.task.FailureTask;
import com.meituan.passport.chain.task.Task;
import com.meituan.passport.crypto.CryptoUtils;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.SmsLoginRequest;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.presenter.PresenterFactory;
import com.meituan.passport.service.ErrorCallback;
import com.meituan.passport.service.RequestExecutor;
import com.meituan.passport.service.ResultCallback;
import com.meituan.passport.utils.ApiUtils;
import com.meituan.passport.utils.LoginParams;
import com.meituan.passport.utils.RxUtils;

import android.support.v4.app.FragmentActivity;

import rx.Observable;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsCodeTask extends BaseLoginTask<SmsLoginRequest, SmsResult> implements PresenterFactory.PresenterCallback {

    private PresenterFactory.SmsPresenter presenter;
    private ResultCallback<YodaResult> yodaCallback;
    private boolean rememberMe;

    public SmsCodeTask() {
    }

    @Override
    public void setRequest(SmsLoginRequest value) {
        super.setRequest(value);
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();

        // Created before branching so that onSmsCodeReceived can start it later; each execute()
        // replaces the previous presenter.
        initPresenter();

        // For example, an empty code with a live activity requests a new code, while an empty code
        // with no activity falls to the else branch and starts the presenter directly.
        if (TextUtils.isEmpty(request.smsCodeParam.getValue())
                && activity != null) {
            // Captured now because the observable below reads it only when it is subscribed.
            rememberMe = request.rememberParam.getValue();

            final int retrieveType = LoginParams.getOperatorType();
            final int retrieveSource = LoginParams.getOperatorCode(request);
            final ApiErrorHandler errorHandler = (ApiErrorHandler) TaskChain.Builder.create()
                    .add(new YodaHandler(activity))
                    .build();

            // Error codes are checked in order: first ErrorCodeTask with the five listed codes,
            // then CodeTask with 200, then FailureTask, all bound to the current error handler.
            final Task task = (Task) TaskChain.Builder.create()
                    .add(new ErrorCodeTask(activity, getErrorHandler(), 101012, 101089, 101090, 101039, 101040))
                    .add(new CodeTask(activity, getErrorHandler(), 200))
                    .add(new FailureTask(activity, getErrorHandler()))
                    .build();
            // Encrypted once here; the observable reuses the result, while the country code is
            // read from the request at call time.
            final String encryptedPhone = CryptoUtils.encrypt(request.phoneParam.getValue().number);

            final Observable<SmsResult> smsCode = RxUtils.createObservable(new Func2<String, String, Observable<SmsResult>>() {
                @Override
                public Observable<SmsResult> call(String sid, String ext) {
                    return ApiUtils.getLoginApi()
                            .mobileLoginApply(encryptedPhone, request.phoneParam.getValue().countryCode, retrieveType, retrieveSource, null
                                    , "", rememberMe ? 1 : 0, sid, ext);
                }
            });
            // The callback is kept in a field, and the lambda forwards the returned code to
            // onSmsCodeReceived.
            yodaCallback = new SmsCodeCallback(data -> onSmsCodeReceived(data));
            RequestExecutor.create()
                    .setTask(task)
                    .setApiErrorHandler(errorHandler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(smsCode)
                    .setCallback(yodaCallback)
                    .execute();
        } else {
            presenter.start();
        }
    }

    private void initPresenter() {
        // getActivity() may be null here, since initPresenter() runs before the activity check in
        // execute().
        presenter = (PresenterFactory.SmsPresenter) PresenterFactory.create(getActivity(), request, 1);
        presenter.setCallback(this);
    }

    private void onSmsCodeReceived(SmsRequestCode data) {
        // If the activity is gone or no code came back, the request is left unchanged and the
        // presenter is not started.
        if (getActivity() == null || data == null) {
            return;
        }

        // The code and action go into the request before start(), so the presenter sees a filled
        // request.
        request.smsCodeParam.setValue(data.value);
        request.action = data.action;

        presenter.start();
    }

    @Override
    public boolean onFailed(ApiException e) {
        ErrorCallback handler = getErrorHandler();
        // Returns true when there is no activity or no handler; otherwise it returns the handler's
        // result for failed(e, false).
        return getActivity() == null || handler == null || handler.failed(e, false);
    }

    @Override
    public void onSuccess(SmsResult result) {
        ResultCallback<SmsResult> callback = getSuccessCallback();
        // The result is dropped when the activity is gone or no success callback was set.
        if (getActivity() != null && callback != null) {
            callback.onSuccess(result);
        }
    }
}

/*
 * Reopens a user account. execute() builds an observable that calls userReopen with the request's
 * params and value. A chain of error handlers reacts to API errors: Yoda verification, secondary
 * error, identity verification and login error. The Yoda handler can retry through yodaCallback,
 * which rebuilds the same call carrying the verification code and token it received.
 * RequestExecutor runs the first attempt with a reopen loading message and reports the User to the
 * success callback.
 */
package com.meituan.passport.login;

import android.support.annotation.Nullable;

import com.meituan.passport.R;
import com.meituan.passport.chain.TaskChain;
import com.meituan.passport.errorhandler.ApiErrorHandler;
import com.meituan.passport.errorhandler.IdentifyVerificationHandler;
import com.meituan.passport.chain.errorhandler.LoginErrorHandler;
import com.meituan.passport.chain.errorhandler.SecondaryErrorHandler;
import com.meituan.passport.errorhandler.YodaVerifyHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ValueRequest;
import com.meituan.passport.service.RequestExecutor;
import com.meituan.passport.utils.ApiUtils;
import com.meituan.passport.utils.RxUtils;

import android.support.v4.app.FragmentActivity;

import rx.Observable;
import rx.functions.Func2;

public class ReopenTask extends BaseLoginTask<ValueRequest<String>, User> {

    @Nullable
    private String ticket;
    @Nullable
    private String identifier;
    @Nullable
    private String sendCode;
    private String channel;
    private String requestTag;

    public ReopenTask(String ticket, String identifier, String sendCode, String channel, String requestTag) {
        this.ticket = ticket;
        this.identifier = identifier;
        this.sendCode = sendCode;
        this.channel = channel;
        this.requestTag = requestTag;
    }

    @Override
    protected void execute() {
        final FragmentActivity activity = getActivity();
        // Without a live, non-finishing activity, nothing is sent and no callback is invoked.
        if (activity == null) {
            return;
        }

        final Observable reopen = RxUtils.createObservable(new Func2<String, String, Observable<User>>() {
            @Override
            public Observable<User> call(String sid, String ext) {
                // The first attempt passes empty strings in the verification code and token
                // positions; only ext from RxUtils is forwarded.
                return ApiUtils.getAccountApi().userReopen(request.buildParams(), request.value.getValue(), "", "", ext);
            }
        });
        // When Yoda verification succeeds, this returns a fresh observable that repeats the reopen
        // call with the returned code and token in place of the empty strings.
        final YodaVerifyHandler.YodaSuccessCallback<User> yodaCallback = new YodaVerifyHandler.YodaSuccessCallback<User>() {
            @Override
            public Observable<User> yodaSuccess(final String yodaCode, final String yodaToken) {
                return RxUtils.createObservable(new Func2<String, String, Observable<User>>() {
                    @Override
                    public Observable<User> call(String sid, String ext) {
                        return ApiUtils.getAccountApi().userReopen(request.buildParams(), request.value.getValue(), yodaCode, yodaToken, ext);
                    }
                });
            }
        };

        // The success and loading callbacks are read here, so they must be set before submit().
        // The nullable ticket, identifier and sendCode are handed to the handlers as they are.
        final ApiErrorHandler errorHandler =
                (ApiErrorHandler) TaskChain.Builder.create()
                        .add(new YodaVerifyHandler(activity, yodaCallback, channel, requestTag))
                        .add(new SecondaryErrorHandler(activity, ticket, 100, sendCode, channel, requestTag))
                        .add(new IdentifyVerificationHandler(activity, ticket, identifier, channel, getSuccessCallback(), requestTag))
                        .add(new LoginErrorHandler(activity, getSuccessCallback(), getLoadingCallback(), channel, requestTag))
                        .build();
        // createTask(activity) supplies the CodeTask/FailureTask chain bound to the current error
        // handler, alongside the API error chain above.
        RequestExecutor.create().setApiErrorHandler(errorHandler)
                .setTask(createTask(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(reopen)
                .setCallback(getSuccessCallback())
                .setLoadingText(R.string.passport_reopen_loading)
                .execute();
    }

}

/*
 * Handles the two account-reopen errors. 101235 shows a toast and completes the stream. 101236
 * shows a confirm dialog built from the exception message and its JSON data, then returns the
 * shared PublishSubject as the stream. On confirmation it submits a ReopenTask carrying the user
 * ticket. The subject is completed on cancel, on a failed reopen, or after a successful reopen has
 * gone to the callback or UserCenter. It never emits a user item, so subscribers only ever see
 * completion. Any other code is re-emitted.
 */
package com.meituan.passport.errorhandler;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.callback.BaseUserCallback;
import com.meituan.passport.dialogs.ConfirmDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.listener.ErrorCallback;
import com.meituan.passport.listener.ResultCallback;
import com.meituan.passport.params.FieldWrapper;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ValueRequest;
import com.meituan.passport.login.ReopenTask;
import com.meituan.passport.utils.LoginResultUtils;
import com.meituan.passport.utils.UiTypeUtils;
import com.meituan.passport.utils.UiUtils;
import com.sankuai.meituan.android.ui.widget.TipToast;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ReopenAgreementHandler extends ApiErrorHandler<User> {

    /**
     * Only checked for null. When it is absent, a successful reopen also runs
     * LoginResultUtils.onLoginSuccess.
     */
    private ResultCallback loginCallback;
    private ResultCallback callback;
    private String mobileNumber;
    private String countryCode;
    private String sessionToken;
    private String verifyToken;
    private String signature;

    /**
     * The 101236 path returns this subject to the caller, and each 101235 completes it and swaps
     * in a new one.
     */
    private PublishSubject<User> resultSubject = PublishSubject.create();

    public ReopenAgreementHandler(FragmentActivity activity, ResultCallback callback,
                                  ResultCallback loginCallback, FieldWrapper<Mobile> mobile,
                                  String sessionToken, String verifyToken, String signature) {
        super(activity);
        this.callback = callback;
        this.loginCallback = loginCallback;
        // Both mobile fields fall back to empty strings when the wrapper or its value is null. For
        // example, a null mobile gives mobileNumber "" and countryCode "".
        this.mobileNumber = mobile == null ? "" : mobile.get() == null ? "" : mobile.get().number;
        this.countryCode = mobile == null ? "" : mobile.get() == null ? "" : mobile.get().countryCode;
        this.sessionToken = sessionToken;
        this.verifyToken = verifyToken;
        this.signature = signature;
    }

    public ReopenAgreementHandler(FragmentActivity activity, ResultCallback callback,
                                  ResultCallback loginCallback, String number, String countryCode ,
                                  String sessionToken, String verifyToken, String signature) {
        super(activity);
        this.callback = callback;
        this.loginCallback = loginCallback;
        // This overload stores the number and country code as given, null included.
        this.mobileNumber = number;
        this.countryCode = countryCode;
        this.sessionToken = sessionToken;
        this.verifyToken = verifyToken;
        this.signature = signature;
    }

    @Override
    public Observable<User> handleApiException(ApiException ex, FragmentActivity activity) {

            if (ex != null && (ex.code == 101235 || ex.code == 101236)) {

                // Without an activity no toast or dialog can be shown, so the exception continues
                // down the chain.
                if(activity == null) {
                    return Observable.error(ex);
                }

                String message = ex.getMessage();
                if (ex.code == 101235) {   //重开静默期之间

                    if (TextUtils.isEmpty(message)) {
                        message = activity.getString(R.string.passport_reopen_silent_period);
                    }
                    new TipToast(activity, message, 5000).show();

                    // Completing and then replacing the subject ends any subscriber still waiting
                    // on an earlier 101236 dialog, and gives the next dialog a fresh subject.
                    if (resultSubject != null) {
                        resultSubject.onCompleted();
                        resultSubject = PublishSubject.create();
                    }
                    return Observable.empty();
                } else {
                    String ticket = "";
                    String modalMessage = "";
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonData = jsonParser.parse(ex.data).getAsJsonObject();
                        // toastInfo is read only when userTicket exists. If toastInfo is missing,
                        // get returns null, getAsString throws, and the empty catch leaves the
                        // ticket set but modalMessage empty. Null or non-object data is swallowed
                        // the same way.
                        if (jsonData != null && jsonData.has("userTicket")) {
                            ticket = jsonData.get("userTicket").getAsString();
                            modalMessage = jsonData.get("toastInfo").getAsString();
                        }
                    } catch (Exception e) {
                    }

                    // For example, an app name "X" gives "XApp". A server message is then prefixed
                    // with it, and an empty message falls back to the formatted resource string.
                    String appName = PassportConfig.getAppName() + "App";
                    if (TextUtils.isEmpty(message)) {
                        message = activity.getString(R.string.passport_reopen_confirm_message, appName);
                    } else {
                        message = appName + ex.getMessage();
                    }
                    // When toastInfo is present, the app-prefixed text moves up to the title and
                    // toastInfo becomes the body. Otherwise the title stays null.
                    String title = null;
                    if (!TextUtils.isEmpty(modalMessage)) {
                        title = message;
                        message = modalMessage;
                    }

                    int layout = R.layout.passport_fragment_privacy_agreement_dialog;
                    if (UiTypeUtils.getUiType() == 1) {
                        layout = R.layout.passport_fragment_elder_privacy_agreement_dialog;
                    }

                    // Copied to a final local so the anonymous listener can capture it.
                    final String userTicket = ticket;
                    ConfirmDialog.Builder.newBuilder()
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveText(activity.getString(R.string.passport_reopen_confirm))
                            .setNegativeText(activity.getString(R.string.passport_reopen_cancel))
                            .setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //确定，去申请重开并走重开接口
                                    submitReopen(activity, userTicket);
                                }
                            })
                            .setNegativeListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //取消
                                    if (resultSubject != null) {
                                        // Cancelling completes the subject, so the waiting caller
                                        // ends without a user or an error.
                                        resultSubject.onCompleted();
                                    }
                                }
                            }).setStyle(2).setLayoutRes(layout)
                            .build()
                            .show(activity.getSupportFragmentManager(), "reopenAgreementDialog");
                    UiUtils.onDialogShown(activity);
                    // resultSubject is set at construction and only ever replaced, never cleared,
                    // so this branch is taken. The error return below is reached only for other
                    // codes.
                    if (resultSubject != null) {
                        return resultSubject.asObservable();
                    }
                }
            }
        return Observable.error(ex);
    }


    /**
     * Sends the reopen request with the dialog's ticket wrapped in a ValueRequest, together with
     * the mobile and token fields captured at construction. Both outcomes end by completing
     * resultSubject.
     */
    private void submitReopen(final FragmentActivity activity, final String ticket) {
        ReopenTask reopenTask = new ReopenTask(mobileNumber, countryCode, sessionToken, verifyToken, signature);
        reopenTask.setActivity(activity);
        ValueRequest ticketRequest = new ValueRequest(FieldWrapper.of(ticket));
        reopenTask.setRequest(ticketRequest);
        reopenTask.setErrorHandler(new ErrorCallback() {
            @Override
            public boolean failed(ApiException e, boolean flag) {
                // A failed reopen ends the caller's stream with completion rather than with an
                // error.
                if (resultSubject != null) {
                    resultSubject.onCompleted();
                }
                return true;
            }
        });
        reopenTask.setSuccessCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUser((User) result);
            }

            public void handleUser(User user) {
                if (callback != null) {
                    // Tracking, reporting and notification are all switched off on a
                    // BaseUserCallback before it receives the user.
                    if (callback instanceof BaseUserCallback) {
                        ((BaseUserCallback) callback).setTrackEnabled(false);
                        ((BaseUserCallback) callback).setReportEnabled(false);
                        ((BaseUserCallback) callback).setNotifyEnabled(false);
                    }
                    callback.onSuccess(user);
                    // Without a separate loginCallback, the shared login-success step runs here,
                    // after the callback.
                    if (loginCallback == null) {
                        LoginResultUtils.onLoginSuccess(activity);
                    }
                } else {
                    // With no callback at all, the user goes straight to UserCenter instead.
                    UserCenter.getInstance(activity).loginSuccess(user);
                }
                if (resultSubject != null) {
                    resultSubject.onCompleted();
                }
            }
        });
        reopenTask.submit();
    }



}

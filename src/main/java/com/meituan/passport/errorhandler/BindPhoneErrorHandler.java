/*
 * Turns a 101155 error whose data carries a ticket into a launch of the bind-phone screen inside
 * the same app. After reporting the error it parses ex.data as a JSON object. If a non-empty
 * ticket is present, the activity is not finishing and some screen in this package resolves the
 * action, it starts that screen for result and ends the stream without a user. In every other
 * case, malformed JSON included, the original exception goes on down the chain.
 */
package com.meituan.passport.errorhandler;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.report.ErrorReporter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.AnalyticsTracker;
import com.meituan.passport.utils.ExceptionLogger;

import rx.Observable;

/**
 * Business error = 101155 需要绑定手机号的场景
 */
public class BindPhoneErrorHandler extends ApiErrorHandler<User> {

    private String loginType;
    private String currentPage;

    public BindPhoneErrorHandler(FragmentActivity activity, String loginType) {
        super(activity);
        this.loginType = loginType;
    }

    @Override
    public Observable<User> handleApiException(ApiException ex, final FragmentActivity activity) {
        if (ex.code == 101155 && !TextUtils.isEmpty(ex.data)) {
            AnalyticsTracker.getInstance().reportErrorCode(activity, ex.code, loginType, "-999");
            AnalyticsTracker.getInstance().reportLoginResult(activity, loginType, "-999", ex.code);
            ErrorReporter.getInstance().report(ex);

            try {
                JsonParser p = new JsonParser();
                JsonObject ob = p.parse(ex.data).getAsJsonObject();

                if (ob.has("ticket")) {
                    String ticket = ob.get("ticket").getAsString();
                    if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(ticket)) {
                        Intent intent = new Intent("com.meituan.android.intent.action.passport_bind_phone");
                        // Limiting the implicit action to this app's own package stops it from
                        // resolving to a screen in another app.
                        intent.setPackage(activity.getPackageName());
                        intent.putExtra("ticket", ticket);
                        intent.putExtra("loginType", loginType);
                        intent.putExtra("currentPage", currentPage);
                        intent.putExtra("code", ex.code);
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(intent, 11);
                            // Completing empty ends the login stream without a user or an error,
                            // and the bind screen's outcome goes to the activity's result callback
                            // instead.
                            return Observable.empty();
                        }
                    }
                }
            } catch (Exception e) {
                // Data that is not a JSON object or a ticket that is not a string lands here, is
                // only logged, and falls through to re-emitting ex.
                ExceptionLogger.log(e);
            }
        }

        return Observable.error(ex);
    }

}

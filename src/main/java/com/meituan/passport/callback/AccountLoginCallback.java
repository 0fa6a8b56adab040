/*
 * Completes an account login once the server returns a User. The base class's onSuccess picks the
 * stored host and calls one of the two handleSuccess overloads. Each overload passes the user to
 * UserSessionHelper.onLoginSuccess with code 100 and then reports success through the reporter
 * registered under "account_login".
 */
package com.meituan.passport.callback;

import android.support.v4.app.Fragment;
import android.support.v4.app.f;

import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.AccountLoginReporter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.UserSessionHelper;

import java.util.Map;

public class AccountLoginCallback extends BaseUserCallback<User> {

    public AccountLoginCallback(f activity) {
        super(activity);
    }

    public AccountLoginCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void handleSuccess(User data, Fragment fragment) {
        // A fragment that is no longer added has no activity to pass on, so the whole success
        // path, reporting included, is skipped.
        if (fragment != null && fragment.isAdded()) {
            UserSessionHelper.onLoginSuccess(data, fragment.getActivity(), 100, true);
            AccountLoginReporter reporter = (AccountLoginReporter) LoginEventReporterFactory.getInstance().getReporter("account_login");
            reporter.reportSuccess((Map) null);
        }
    }

    @Override
    protected void handleSuccess(User data, f activity) {
        if (activity != null && !activity.isFinishing()) {
            UserSessionHelper.onLoginSuccess(data, activity, 100, true);
            AccountLoginReporter reporter = (AccountLoginReporter) LoginEventReporterFactory.getInstance().getReporter("account_login");
            reporter.reportSuccess((Map) null);
        }
    }
}

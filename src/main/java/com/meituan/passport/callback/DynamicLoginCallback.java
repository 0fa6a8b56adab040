/*
 * Completes a dynamic-code login by passing the returned User to UserSessionHelper.onLoginSuccess
 * with code 200. Only the f-hosted path reports further: it sends a success event to the
 * "dynamic_login" reporter and, when a nonzero reportCode was given, a login record through
 * LoginReporter. The fragment path only stores the session.
 */
package com.meituan.passport.callback;

import android.support.v4.app.Fragment;
import android.support.v4.app.f;

import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.DynamicLoginListener;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.LoginReporter;
import com.meituan.passport.utils.UserSessionHelper;

import java.util.Map;

public class DynamicLoginCallback extends BaseUserCallback<User> {

    /**
     * Only the f constructor sets this. For example, reportCode 5 sends 5 to LoginReporter after
     * the session is stored, while 0 sends nothing.
     */
    public int reportCode = 0;

    public DynamicLoginCallback(Fragment fragment) {
        super(fragment);
    }

    public DynamicLoginCallback(f activity, int reportCode) {
        super(activity);
        this.reportCode = reportCode;
    }

    @Override
    public void setDismissOnSuccess(boolean dismissOnSuccess) {
        this.dismissOnSuccess = dismissOnSuccess;
    }

    @Override
    protected void handleSuccess(User data, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            UserSessionHelper.onLoginSuccess(data, fragment.getActivity(), 200, true);
        }
    }

    @Override
    protected void handleSuccess(User data, f activity) {
        if (activity != null && !activity.isFinishing()) {
            UserSessionHelper.onLoginSuccess(data, activity, 200, true);
            ((DynamicLoginListener) LoginEventReporterFactory.getInstance().getReporter("dynamic_login")).reportSuccess((Map) null);

            if (reportCode != 0) {
                LoginReporter.getInstance().reportLogin(activity, reportCode);
            }
        }
    }

}

/*
 * Completes a login identified by an oauth code and source once a User is returned. On success
 * each handleSuccess overload logs the result and, depending on the inherited reportEnabled and
 * trackEnabled flags, reports and tracks it through AnalyticsTracker. It also stores the session
 * with code 200, sends oauthCode to the "oauth_login_unbinded" reporter and, together with
 * oauthSource, to LoginReporter, and finally sets the global login state to true. Both overloads
 * make the same calls in a different order: the fragment one records analytics before storing the
 * session, the f one after.
 */
package com.meituan.passport.callback;

import android.support.v4.app.Fragment;
import android.support.v4.app.f;

import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.OauthLoginUnbindedReporter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.AnalyticsTracker;
import com.meituan.passport.utils.LoginReporter;
import com.meituan.passport.utils.LoginStateManager;
import com.meituan.passport.utils.UserSessionHelper;

public class OauthLoginCallback extends BaseUserCallback<User> {

    private String oauthSource;

    /**
     * Passed unchanged to every analytics call and to both reporters.
     */
    private String oauthCode;

    /**
     * Only compared against 3 to choose the analytics label; the number itself is never sent.
     */
    private int actionType;

    public OauthLoginCallback(f activity, int actionType, String code, String source) {
        super(activity);
        this.actionType = actionType;
        this.oauthCode = code;
        this.oauthSource = source;
    }

    // actionType 3 means sign-up, everything else is a login
    @Override
    protected void handleSuccess(User data, Fragment fragment) {
        if (fragment != null && !fragment.getActivity().isFinishing()) {
            AnalyticsTracker.getInstance().logLoginResult(fragment.getActivity(), 1, oauthCode, actionType == 3 ? "signup" : "login");
            if(reportEnabled) {
                AnalyticsTracker.getInstance().reportLoginResult(fragment.getActivity(), oauthCode, actionType == 3 ? "signup" : "login", 1);
            }
            if(trackEnabled) {
                AnalyticsTracker.getInstance().trackLoginResult(fragment.getActivity(), oauthCode, actionType == 3 ? "signup" : "login", 1);
            }

            UserSessionHelper.onLoginSuccess(data, fragment.getActivity(), 200, true);

            OauthLoginUnbindedReporter reporter = (OauthLoginUnbindedReporter) LoginEventReporterFactory.getInstance().getReporter("oauth_login_unbinded");
            reporter.reportSuccess(oauthCode);
            LoginReporter.getInstance().reportOauthLogin(fragment.getActivity(), oauthSource, oauthCode, 2);
            // Set only inside the live-host check, so a success that arrives after the screen has
            // closed leaves the global login state untouched.
            LoginStateManager.setLoginState(true);
        }
    }

    @Override
    protected void handleSuccess(User data, f activity) {
        if (activity != null && !activity.isFinishing()) {
            UserSessionHelper.onLoginSuccess(data, activity, 200, true);
            OauthLoginUnbindedReporter reporter = (OauthLoginUnbindedReporter) LoginEventReporterFactory.getInstance().getReporter("oauth_login_unbinded");
            reporter.reportSuccess(oauthCode);
            LoginReporter.getInstance().reportOauthLogin(activity, oauthSource, oauthCode, 2);
            AnalyticsTracker.getInstance().logLoginResult(activity, 1, oauthCode, actionType == 3 ? "signup" : "login");
            if(reportEnabled) {
                AnalyticsTracker.getInstance().reportLoginResult(activity, oauthCode, actionType == 3 ? "signup" : "login", 1);
            }
            if(trackEnabled) {
                AnalyticsTracker.getInstance().trackLoginResult(activity, oauthCode, actionType == 3 ? "signup" : "login", 1);
            }
            LoginStateManager.setLoginState(true);
        }
    }
}

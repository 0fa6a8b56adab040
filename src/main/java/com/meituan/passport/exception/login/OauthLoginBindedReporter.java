/*
 * Reports risk rejections for third-party logins on bound accounts, choosing the event name from
 * the oauth_type entry of the debug map. Tencent maps to qq_login_binded, weixin to
 * wx_login_binded, and anything else to oauth_login_binded. The code is always
 * oauth_login_binded_risk_rejection.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.monitor.ErrorReporter;

import java.util.Map;

public class OauthLoginBindedReporter implements LoginReporter {

    public static final String EVENT_NAME_OAUTH_LOGIN_BINDED = "oauth_login_binded";

    private static final String EVENT_NAME_WX_LOGIN_BINDED = "wx_login_binded";
    private static final String EVENT_NAME_QQ_LOGIN_BINDED = "qq_login_binded";

    private static final String CODE_RISK_REJECTION = EVENT_NAME_OAUTH_LOGIN_BINDED + "_risk_rejection";

    /**
     * 上报 oauth_login_binded_risk_rejection
     *
     * @param debugInfo 其中应该有 oauth_type
     */
    public void reportRiskRejection(Map<String, Object> debugInfo) {
        // debugInfo must not be null. A missing oauth_type becomes the string null through
        // String.valueOf and falls back to the generic event.
        ErrorReporter.report("biz_passport", getBindedEventName(String.valueOf(debugInfo.get("oauth_type"))),
                CODE_RISK_REJECTION, "风控拒绝", debugInfo);
    }

    private String getBindedEventName(String oauthType) {
        if ("tencent".equalsIgnoreCase(oauthType)) {
            return EVENT_NAME_QQ_LOGIN_BINDED;
        } else if ("weixin".equalsIgnoreCase(oauthType)) {
            return EVENT_NAME_WX_LOGIN_BINDED;
        }
        return getEventName();
    }

    public String getEventName() {
        return EVENT_NAME_OAUTH_LOGIN_BINDED;
    }

}

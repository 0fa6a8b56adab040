/*
 * Reports third-party login outcomes for unbound accounts under biz_passport, routing every report
 * to a per-provider event name. Matching is case-insensitive: tencent gives qq_login_unbinded,
 * weixin gives wx_login_unbinded, and any other value gives oauth_login_unbinded. Success uses
 * EventMonitor; risk rejections and other errors use ErrorReporter with codes built from
 * oauth_login_unbinded.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginUnbindedReporter implements LoginReporter {

    public static final String EVENT_NAME_OAUTH_LOGIN_UNBINDED = "oauth_login_unbinded";

    private static final String EVENT_NAME_WX_LOGIN_UNBINDED = "wx_login_unbinded";
    private static final String EVENT_NAME_QQ_LOGIN_UNBINDED = "qq_login_unbinded";

    private static final String CODE_RISK_REJECTION = EVENT_NAME_OAUTH_LOGIN_UNBINDED + "_risk_rejection";
    private static final String CODE_OTHER = EVENT_NAME_OAUTH_LOGIN_UNBINDED + "_other";

    private static final String CODE_SUCCESS = EVENT_NAME_OAUTH_LOGIN_UNBINDED + "_success";

    /**
     * 上报 oauth_login_unbinded_success，不带 debug_info。
     * @param oauthType 第三方类型，用于区分微信和 QQ
     */
    public void reportSuccess(String oauthType) {
        EventMonitor.report("biz_passport", getUnbindedEventName(oauthType), CODE_SUCCESS, null);
    }

    public void reportRiskRejection(Map<String, Object> debugInfo) {
        // Reads oauth_type from the caller's map, so debugInfo must not be null; a missing entry
        // falls back to the generic event name.
        ErrorReporter.report("biz_passport", getUnbindedEventName(String.valueOf(debugInfo.get("oauth_type"))),
                CODE_RISK_REJECTION, "风控拒绝", debugInfo);
    }

    public void reportOtherError(ApiException t, String oauthType) {
        // With a null exception the map stays empty, so oauth_type is left out of the data even
        // though it still picks the event name.
        Map<String, Object> debugInfo = new HashMap<>();
        if(t != null) {
            debugInfo.put("code", t.code);
            debugInfo.put("message", t.getMessage());
            debugInfo.put("type", t.type);
            debugInfo.put("oauth_type", oauthType);
        }

        ErrorReporter.report("biz_passport", getUnbindedEventName(oauthType), CODE_OTHER, "其他异常", debugInfo);
    }

    /**
     * A null oauthType matches neither literal, since equalsIgnoreCase returns false for null, and
     * yields the generic name.
     */
    private String getUnbindedEventName(String oauthType) {
        if ("tencent".equalsIgnoreCase(oauthType)) {
            return EVENT_NAME_QQ_LOGIN_UNBINDED;
        } else if ("weixin".equalsIgnoreCase(oauthType)) {
            return EVENT_NAME_WX_LOGIN_UNBINDED;
        }
        return getEventName();
    }

    public String getEventName() {
        return EVENT_NAME_OAUTH_LOGIN_UNBINDED;
    }


}

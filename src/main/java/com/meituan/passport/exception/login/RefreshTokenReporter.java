/*
 * Reports token refresh results under biz_passport and event refresh_token. Success goes to
 * EventMonitor without data. A failure goes to ErrorReporter with a code chosen from the
 * ApiException's code, or the generic failed code for any other Throwable.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新token -- refresh_token
 */
public class RefreshTokenReporter implements LoginReporter {

    public static final String EVENT_NAME_REFRESH_TOKEN = "refresh_token";

    private static final String CODE_SUCCESS = EVENT_NAME_REFRESH_TOKEN + "_success";
    private static final String CODE_FAILED_401 = EVENT_NAME_REFRESH_TOKEN + "_failed_401";
    private static final String CODE_FAILED_403 = EVENT_NAME_REFRESH_TOKEN + "_failed_403";
    private static final String CODE_FAILED_OTHER = EVENT_NAME_REFRESH_TOKEN + "_failed_other";

    /**
     * 刷新 Token 成功。
     */
    public void reportSuccess() {
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    /**
     * 刷新 Token 失败，ApiException 时带上 code、message、type。
     */
    public void reportFailure(Throwable t) {
        Map<String, Object> debugInfo;
        String code;
        // Any Throwable that is not an ApiException gets refresh_token_failed_other with a null
        // map. This includes null, since instanceof is false for null.
        if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;
            debugInfo = new HashMap<>();
            debugInfo.put("code", apiException.code);
            debugInfo.put("message", apiException.getMessage());
            debugInfo.put("type", apiException.type);
            // Only 401 and 403 get their own codes: code 401 gives refresh_token_failed_401, while
            // 500 falls to refresh_token_failed_other. The map is filled the same way in all three
            // cases.
            switch (apiException.code) {
                case 401:
                    code = CODE_FAILED_401;
                    break;
                case 403:
                    code = CODE_FAILED_403;
                    break;
                default:
                    code = CODE_FAILED_OTHER;
            }
        } else {
            debugInfo = null;
            code = CODE_FAILED_OTHER;
        }
        ErrorReporter.report(getBizName(), getEventName(), code, "刷新失败", debugInfo);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_REFRESH_TOKEN;
    }

}

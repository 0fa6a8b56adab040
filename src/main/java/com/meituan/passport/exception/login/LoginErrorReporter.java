/*
 * Logs login errors whose code is 401 to 405, building the log type from the code and using the
 * code as the description; any other code is silently dropped.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.Map;

/**
 * 登录错误异常 埋点
 */
public class LoginErrorReporter implements LoginReporter {

    public void reportLoginError(int code, Map<String, Object> params) {
        // The log type is built before the switch, e.g. code 403 gives "login_error_403".
        String logType = "login_error_" + code;
        // Only 401 to 405 reach the logger; the default branch does nothing, so other codes
        // produce no event.
        switch (code) {
            case 401:
                ExceptionEventLogger.logFailure("biz_passport", getEventType(), logType, "401", params);
                break;
            case 402:
                ExceptionEventLogger.logFailure("biz_passport", getEventType(), logType, "402", params);
                break;
            case 403:
                ExceptionEventLogger.logFailure("biz_passport", getEventType(), logType, "403", params);
                break;
            case 404:
                ExceptionEventLogger.logFailure("biz_passport", getEventType(), logType, "404", params);
                break;
            case 405:
                ExceptionEventLogger.logFailure("biz_passport", getEventType(), logType, "405", params);
                break;
            default:
                break;
        }
    }


    /**
     * This value is passed as the second logFailure argument, the slot other reporters fill with
     * their login type.
     */
    public String getEventType() {
        return "login_error";
    }

}

/*
 * Reports account-login outcomes under business name biz_passport and event account_login. Success
 * goes to EventMonitor with the caller's map, and each failure kind goes to ErrorReporter with its
 * own code and a fixed description. Wrong-password and other-error reports build their debug map
 * from the ApiException. Passport-exception and risk-rejection reports forward the caller's map
 * unchanged.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginReporter implements LoginReporter {

    public static final String EVENT_NAME_ACCOUNT_LOGIN = "account_login";

    /**
     * Each code is the event name plus a suffix, so CODE_PASSWORD_WRONG is
     * account_login_password_wrong.
     */
    private static final String CODE_SUCCESS = EVENT_NAME_ACCOUNT_LOGIN + "_success";
    private static final String CODE_PASSWORD_WRONG = EVENT_NAME_ACCOUNT_LOGIN + "_password_wrong";
    private static final String CODE_PASSPORT_EXCEPTION = EVENT_NAME_ACCOUNT_LOGIN + "_passport_exception";
    private static final String CODE_RISK_REJECTION = EVENT_NAME_ACCOUNT_LOGIN + "_risk_rejection";
    private static final String CODE_OTHER = EVENT_NAME_ACCOUNT_LOGIN + "_other";

    public void reportSuccess(Map<String, Object> debugInfo) {
        EventMonitor.report(getBizName(), getEventName(),
                CODE_SUCCESS, debugInfo);
    }

    public void reportWrongPassword(ApiException apiException) {
        // A null exception reports nothing at all, not even an empty failure.
        if (null == apiException) {
            return;
        }
        // The map carries the exception's code, message and type under those keys.
        Map<String, Object> debugInfo = new HashMap<>();
        debugInfo.put("code", apiException.code);
        debugInfo.put("message", apiException.getMessage());
        debugInfo.put("type", apiException.type);
        ErrorReporter.report(getBizName(), getEventName(),
                CODE_PASSWORD_WRONG, "账号密码错误", debugInfo);
    }

    public void reportPassportException(Map<String, Object> debugInfo) {
        ErrorReporter.report(getBizName(), getEventName(),
                CODE_PASSPORT_EXCEPTION, "后台返回错误", debugInfo);
    }

    public void reportRiskRejection(Map<String, Object> debugInfo) {
        ErrorReporter.report(getBizName(), getEventName(),
                CODE_RISK_REJECTION, "风控拒绝", debugInfo);
    }

    /**
     * Same null check and map as reportWrongPassword; only the code and description differ.
     */
    public void reportOtherError(ApiException apiException) {
        if (null == apiException) {
            return;
        }
        Map<String, Object> debugInfo = new HashMap<>();
        debugInfo.put("code", apiException.code);
        debugInfo.put("message", apiException.getMessage());
        debugInfo.put("type", apiException.type);
        ErrorReporter.report(getBizName(), getEventName(),
                CODE_OTHER, "其他异常", debugInfo);
    }


    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_ACCOUNT_LOGIN;
    }

}

/*
 * Reports change-login results under biz_passport and event changeLogin. Success goes through
 * EventMonitor and failure through ErrorReporter with code changeLogin_failed. A failure is
 * reported whether or not an ApiException is available; only the debug map depends on it.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class ChangeLoginReporter implements LoginReporter{

    public static final String EVENT_NAME_CHANGE_LOGIN = "changeLogin";
    private static final String CODE_SUCCESS = EVENT_NAME_CHANGE_LOGIN + "_success";
    private static final String CODE_FAILED = EVENT_NAME_CHANGE_LOGIN + "_failed";

    public void reportSuccess(){
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    public void reportFailure(ApiException apiException){
        // A null exception still produces a failure report, just with a null debug map instead of
        // code, message and type.
        if (apiException == null) {
            ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "换登失败", null);
        } else {
            Map<String, Object> debugInfo = new HashMap<>();
            debugInfo.put("code", apiException.code);
            debugInfo.put("message", apiException.getMessage());
            debugInfo.put("type", apiException.type);
            ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "换登失败", debugInfo);
        }
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_CHANGE_LOGIN;
    }
}

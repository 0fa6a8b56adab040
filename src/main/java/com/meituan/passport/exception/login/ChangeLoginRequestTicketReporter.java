/*
 * Reports the ticket-request step of a change of login under biz_passport and event
 * changeLogin_requestTicket. Success goes to EventMonitor without data. Failure goes to
 * ErrorReporter with code changeLogin_requestTicket_failed and the same fixed description in both
 * branches.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class ChangeLoginRequestTicketReporter implements LoginReporter{
    public static final String EVENT_NAME_CHANGE_LOGIN_REQUEST_TICKET = "changeLogin_requestTicket";
    private static final String CODE_SUCCESS = EVENT_NAME_CHANGE_LOGIN_REQUEST_TICKET + "_success";
    private static final String CODE_FAILED = EVENT_NAME_CHANGE_LOGIN_REQUEST_TICKET + "_failed";

    public void reportSuccess(){
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    public void reportFailure(ApiException exception){
        // With no exception the failure is still sent, carrying a null map; otherwise the map
        // holds the exception's code, message and type.
        if (exception == null) {
            ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "不返回 ticket", null);
        } else {
            Map<String, Object> debugInfo = new HashMap<>();
            debugInfo.put("code", exception.code);
            debugInfo.put("message", exception.getMessage());
            debugInfo.put("type", exception.type);
            ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "不返回 ticket", debugInfo);
        }
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_CHANGE_LOGIN_REQUEST_TICKET;
    }

}

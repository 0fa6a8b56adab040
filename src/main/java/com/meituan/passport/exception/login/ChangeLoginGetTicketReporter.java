/*
 * Reports the outcome of getting a ticket during a change of login under biz_passport and event
 * changeLogin_getTicket. Success goes through EventMonitor and failure through ErrorReporter, both
 * with no debug map.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

public class ChangeLoginGetTicketReporter implements LoginReporter{

    public static final String EVENT_NAME_CHANGE_LOGIN_GET_TICKET = "changeLogin_getTicket";
    private static final String CODE_SUCCESS = EVENT_NAME_CHANGE_LOGIN_GET_TICKET + "_success";
    private static final String CODE_FAILED = EVENT_NAME_CHANGE_LOGIN_GET_TICKET + "_failed";

    public void reportSuccess(){
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    /**
     * Takes no arguments, so a failure carries only its code and description.
     */
    public void reportFailure(){
        ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "获取 ticket 失败", null);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_CHANGE_LOGIN_GET_TICKET;
    }

}

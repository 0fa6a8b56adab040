/*
 * Reports the portrait-change flow under biz_passport and event change_portrait: success to
 * EventMonitor with no data, failure to ErrorReporter with change_portrait_failed.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class ChangePortraitReporter implements LoginReporter{

    public static final String EVENT_NAME_CHANGE_PORTRAIT = "change_portrait";

    private static final String CODE_SUCCESS = EVENT_NAME_CHANGE_PORTRAIT + "_success";
    private static final String CODE_FAILED = EVENT_NAME_CHANGE_PORTRAIT + "_failed";

    public void reportSuccess(){
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    /**
     * Unlike the ApiException-based reporters, the caller passes the code and message directly, so
     * the map has no type entry and is never null.
     */
    public void reportFailure(int code, String message){
        Map<String, Object> debugInfo = new HashMap<>();
        debugInfo.put("code", code);
        debugInfo.put("message", message);
        ErrorReporter.report(getBizName(), getEventName(), CODE_FAILED, "修改头像桥流程失败", debugInfo);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_CHANGE_PORTRAIT;
    }

}

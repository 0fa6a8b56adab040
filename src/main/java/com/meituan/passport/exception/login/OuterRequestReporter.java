/*
 * Reports under biz_passport and event outer_request whether normal login was initialised. The
 * not-init code goes to EventMonitor and the init code goes to ErrorReporter with an empty
 * description, both without a debug map.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

public class OuterRequestReporter implements LoginReporter {
    public static final String EVENT_NAME_OUTER_REQUEST = "outer_request";

    private static final String CODE_INIT = "normal_login_init";
    private static final String CODE_NOT_INIT = "normal_login_not_init";

    public void reportNotInit() {
        EventMonitor.report(getBizName(), getEventName(), CODE_NOT_INIT, null);
    }

    public void reportInit() {
        ErrorReporter.report(getBizName(), getEventName(), CODE_INIT, "", null);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_OUTER_REQUEST;
    }

}

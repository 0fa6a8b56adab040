/*
 * Reports logout outcomes: a normal logout sends a success event with no params, and an abnormal
 * logout passes the caller's map to ExceptionEventLogger.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;

/**
 * 退出登录 异常 埋点
 */
public class PassportLogoutReporter implements LoginReporter {

    public void reportSuccess() {
        com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getLoginType(), "passport_logout_normal", null);
    }

    /**
     * The map is a raw HashMap, so its key and value types are not checked here; it is forwarded
     * as it is.
     */
    public void reportFailure(HashMap map) {
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), "passport_logout_abnormal", "被动退登", map);
    }

    public String getLoginType() {
        return "passport_logout";
    }

    public String getBizName() {
        return "biz_passport";
    }

}

/*
 * Reports China Mobile login failures for the 401–405 error range, passing the caller's params to
 * ExceptionEventLogger.logFailure tagged with the biz name and login type from this class's
 * getters.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.Map;

/**
 * 中国移动  埋点 (401-405)
 */
public class ChinaMobileLoginReporter extends AbstractEventReporter {

    @Override
    public void reportException(Map<String, Object> params) {
        // The log type is a fixed string rather than being built from getLoginType, so renaming
        // the login type leaves it unchanged.
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), "chinamobile_login_passport_exception", "401-405错误码", params);
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getLoginType() {
        return "chinamobile_login";
    }
}

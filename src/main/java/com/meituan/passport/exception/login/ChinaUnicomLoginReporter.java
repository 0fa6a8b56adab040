/*
 * Reports China Unicom login failures for the 401–405 range, choosing the login type at call time
 * from LoginConfig so new and old Unicom flows are logged apart.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;
import com.meituan.passport.utils.LoginConfig;

import java.util.Map;

/**
 * 中国联通  埋点 (401 - 405)   getLoginType 区分新旧联通登录
 */
public class ChinaUnicomLoginReporter extends AbstractEventReporter {

    @Override
    public String getLoginType() {
        // The config flag is read on every call, so the returned type follows the current setting
        // rather than one cached at construction.
        if (LoginConfig.getInstance().isNewChinaUnicomLogin()) {
            return "newchinaunicom_login";
        }
        return "chinaunicom_login";
    }

    @Override
    public void reportException(Map<String, Object> params) {
        // The log type is derived from the login type, e.g.
        // "newchinaunicom_login_passport_exception" when the new-login flag is set.
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), (getLoginType() + "_passport_exception"), "401-405错误码", params);
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}

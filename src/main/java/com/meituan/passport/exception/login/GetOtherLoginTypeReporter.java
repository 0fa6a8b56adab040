/*
 * Reports lookups of alternative login methods under biz_passport and event get_other_login_type.
 * Success goes to EventMonitor, while an empty result and request failures go to ErrorReporter. A
 * failure's code is picked from the ApiException through ApiExceptionChecker, falling back to the
 * generic failed code.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.ApiExceptionChecker;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class GetOtherLoginTypeReporter implements LoginReporter {

    public static final String EVENT_NAME_GET_OTHER_LOGIN_TYPE = "get_other_login_type";

    private static final String CODE_SUCCESS = EVENT_NAME_GET_OTHER_LOGIN_TYPE + "_success";
    private static final String CODE_NO_LOGIN_TYPE = EVENT_NAME_GET_OTHER_LOGIN_TYPE + "_no_type";
    private static final String CODE_REQUEST_FAILED = EVENT_NAME_GET_OTHER_LOGIN_TYPE + "_failed";
    private static final String CODE_RISK_DENY = EVENT_NAME_GET_OTHER_LOGIN_TYPE + "_risk_deny";
    private static final String CODE_ACCOUNT_ABNORMAL = EVENT_NAME_GET_OTHER_LOGIN_TYPE + "_account_abnormal";

    public void reportSuccess() {
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, null);
    }

    public void reportNoLoginType() {
        ErrorReporter.report(getBizName(), getEventName(), CODE_NO_LOGIN_TYPE, "无其他登录方式", null);
    }

    public void reportFailure(ApiException e) {
        // The map is created even when e is null, so a null exception is reported as
        // get_other_login_type_failed with an empty map rather than a null one.
        Map<String, Object> debugInfo = new HashMap<>();
        String code = CODE_REQUEST_FAILED;
        if (null != e) {
            debugInfo.put("code", e.code);
            debugInfo.put("message", e.getMessage());
            debugInfo.put("type", e.type);
            // Account-abnormal is tested first, so an exception matching both checks is reported
            // as _account_abnormal, not _risk_deny.
            if (ApiExceptionChecker.isAccountAbnormal(e.code)) {
                code = CODE_ACCOUNT_ABNORMAL;    /*特殊账号异常类返回码*/
            } else if (ApiExceptionChecker.isRiskDeny(e)) {
                code = CODE_RISK_DENY;
            }
        }
        ErrorReporter.report(getBizName(), getEventName(), code, "获取其他登录方式失败", debugInfo);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_GET_OTHER_LOGIN_TYPE;
    }

}

/*
 * Reports results of the second number-release (identify verification) request. Success forwards
 * caller params to EventMonitor.report; failure copies the ApiException's code, message and type
 * into a map and picks one of three log types by code before calling ExceptionEventLogger.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 二次放号接口 Identify Verification 埋点
 */
public class IdentifyVerificationReporter implements LoginReporter {

    /**
     * The caller's map is passed through unchanged, so it decides which fields the success event
     * carries.
     */
    public void reportSuccess(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getLoginType(), "identify_verification_success", params);
    }

    public void reportFailure(ApiException e) {
        // A null exception logs nothing at all, unlike the face-login reporters, which log with
        // empty params.
        if (e == null) {
            return;
        }
        // 涉及返回code 需要细化到不同的error-type
        Map<String, Object> params = new HashMap<>();
        params.put("code", e.code);
        params.put("message", e.getMessage());
        params.put("type", e.type);
        // Codes are matched exactly; a code in neither list, e.g. 500, falls to the generic
        // identify_verification_failed branch.
        if (e.code == 101202 ||
                e.code == 101203 ||
                e.code == 101211) {
            ExceptionEventLogger.logFailure(getBizName(), getLoginType(), "identify_verification_moneycheck", "二次放号资产校验", params);
        } else if (e.code == 101144 ||
                e.code == 101135) {
            ExceptionEventLogger.logFailure(getBizName(), getLoginType(), "identify_verification_risk_rejection", "风控拒绝", params);
        } else {
            ExceptionEventLogger.logFailure(getBizName(), getLoginType(), "identify_verification_failed", "二次放号失败", params);
        }
    }

    public String getLoginType() {
        return "identify_verification";
    }

    public String getBizName() {
        return "biz_passport";
    }
}

/*
 * Records face-login results: success goes straight to EventMonitor-style reporting, while
 * failures are sorted by ApiExceptionChecker into a passport-exception, risk-deny or other log
 * type. The exception's code, message and type are copied into the params sent to
 * ExceptionEventLogger.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.ApiExceptionChecker;
import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸登陆 接口 埋点
 */
public class FaceLoginReporter implements LoginReporter {

    public void reportSuccess() {
        // Success carries a null params map.
        com.sankuai.meituan.skyeye.library.core.e.a(getBizName(), getLoginType(), "face_login_success", null);
    }

    public void reportFailure(ApiException e) {
        // 涉及返回code 需要细化到不同的error-type
        String logType =  "face_login_other";
        Map<String, Object> params = new HashMap<>();
        // With a null exception the event is still logged as face_login_other with empty params.
        if (e != null) {
            params.put("code", e.code);
            params.put("message", e.getMessage());
            params.put("type", e.type);
            // The passport check runs first, so an error that also counts as risk deny is logged
            // as face_login_passport_exception.
            if (ApiExceptionChecker.isPassportException(e.code)) {
                logType = "face_login_passport_exception";
            } else if (ApiExceptionChecker.isRiskDeny(e)) {
                logType = "face_login_risk_deny";
            }
        }
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), logType, "人脸登录失败", params);
    }

    public String getLoginType() {
        return "face_login";
    }

    public String getBizName() {
        return "biz_passport";
    }
}

/*
 * Records the face-login apply step, with one method for success and one for failure. Failures are
 * mapped from an ApiException to a log type and a params map, then passed to ExceptionEventLogger;
 * both paths share the fixed biz name and login type.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.ApiExceptionChecker;
import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸登陆 apply 接口 埋点
 */
public class FaceLoginApplyReporter implements LoginReporter {

    public void reportApplySuccess() {
        // Success is sent with a null params map, so no extra fields accompany it.
        com.sankuai.meituan.skyeye.library.core.e.a(getBizName(), getLoginType(), "face_login_apply_success", null);
    }

    public void reportFailure(ApiException e) {
        // 涉及返回code 需要细化到不同的error-type
        String logType = "face_login_failed";
        Map<String, Object> params = new HashMap<>();
        // A null exception is still logged, with an empty params map and the default
        // face_login_failed type.
        if (e != null) {
            params.put("code", e.code);
            params.put("message", e.getMessage());
            params.put("type", e.type);
            // Only a risk-deny result changes the log type; every other error keeps
            // face_login_failed.
            if (ApiExceptionChecker.isRiskDeny(e)) {
                logType = "face_login_apply_risk_deny";
            }
        }
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), logType, "人脸登录失败", params);
    }

    public String getLoginType() {
        return "face_login_apply";
    }

    public String getBizName() {
        return "biz_passport";
    }
}

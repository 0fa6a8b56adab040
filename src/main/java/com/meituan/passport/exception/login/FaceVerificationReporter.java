/*
 * Reports face-verification outcomes: success goes to EventMonitor.report with no params, and
 * failure puts the caller's code and message into a map for ExceptionEventLogger.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸识别埋点
 */
public class FaceVerificationReporter implements LoginReporter {

    public void reportSuccess() {
        com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getLoginType(), "face_verification_success", null);
    }

    /**
     * The caller supplies the event type, so this class does not classify errors itself; code is
     * boxed into the map as an Integer.
     */
    public void reportFailure(int code, String message, String eventType) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", message);
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), eventType, "人脸验证失败", params);
    }

    public String getLoginType() {
        return "face_verification";
    }

    public String getBizName() {
        return "biz_passport";
    }
}

/*
 * Reports second-step verification results under biz_passport and event second_yoda_verify. Both
 * outcomes share a debug map from buildReportParams, which folds oauth sources into the bound or
 * unbound oauth event name. Success goes to EventMonitor with a fixed code, and failure goes to
 * ErrorReporter with a code supplied by the caller.
 */
package com.meituan.passport.exception.login;

import android.text.TextUtils;

import com.meituan.passport.exception.monitor.ErrorReporter;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 二次验证调用 Yoda 验证的上报。
 * biz_passport:second_yoda_verify
 */
public class SecondYodaVerifyReporter implements LoginReporter {

    public static final String EVENT_NAME_SECOND_YODA_VERIFY = "second_yoda_verify";

    private static final String CODE_SUCCESS = EVENT_NAME_SECOND_YODA_VERIFY + "_success";

    /**
     * 二次验证成功。
     *
     * @param from         区分来源
     * @param isBindStatus oauth 是否绑定
     */
    public void reportSuccess(String from, boolean isBindStatus) {
        HashMap<String, Object> debugInfo = buildReportParams(from, isBindStatus);
        EventMonitor.report(getBizName(), getEventName(), CODE_SUCCESS, debugInfo);
    }

    /**
     * 二次验证失败。
     */
    public void reportFailure(int code, String message, String from, boolean isBindStatus, String failedCode) {
        // code and message are added on top of the from and thirdType entries, and failedCode is
        // used as the report code exactly as given.
        HashMap<String, Object> debugInfo = buildReportParams(from, isBindStatus);
        debugInfo.put("code", code);
        debugInfo.put("message", message);
        ErrorReporter.report(getBizName(), getEventName(), failedCode, "二次验证调用 Yoda 验证失败", debugInfo);
    }

    private HashMap<String, Object> buildReportParams(String from, boolean isBindStatus) {
        HashMap<String, Object> debugInfo = new HashMap<>();
        // For the four oauth sources, from becomes the bound or unbound event name and the raw
        // source moves to thirdType. For example, weixin with isBindStatus true gives from
        // oauth_login_binded and thirdType weixin. Other values, null included, are stored as from
        // unchanged.
        if (TextUtils.equals(from, "tencent")
                || TextUtils.equals(from, "weixin")
                || TextUtils.equals(from, "wx_bridge")
                || TextUtils.equals(from, "qq_bridge")) {
            if (isBindStatus) {
                debugInfo.put("from", OauthLoginBindedReporter.EVENT_NAME_OAUTH_LOGIN_BINDED);
            } else {
                debugInfo.put("from", OauthLoginUnbindedReporter.EVENT_NAME_OAUTH_LOGIN_UNBINDED);
            }
            debugInfo.put("thirdType", from);
        } else {
            debugInfo.put("from", from);
        }
        return debugInfo;
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_SECOND_YODA_VERIFY;
    }

}

/*
 * Reports the result of Yoda verification during one-step login. Both success and failure build
 * their base params through buildParams, which splits third-party login types from other sources;
 * failure adds the code and message and passes a caller-chosen event type to ExceptionEventLogger.
 */
package com.meituan.passport.exception.login;

import android.text.TextUtils;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次验证集成 yoda 认证 埋点
 */
public class FirstYodaVerifyReporter implements LoginReporter {

    /**
     * The isOauthBound flag only affects the params when type is one of the third-party types.
     */
    public void reportSuccess(String type, boolean isOauthBound) {
        HashMap<String, Object> params = buildParams(type, isOauthBound);
        com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getLoginType(), "first_yoda_verify_success", params);
    }

    /**
     * Code and message are added after buildParams, so they sit alongside thirdType/from in the
     * same map.
     */
    public void reportFailure(int code, String message, String type, boolean isOauthBound, String eventType) {
        Map<String, Object> params = buildParams(type, isOauthBound);
        params.put("code", code);
        params.put("message", message);
        ExceptionEventLogger.logFailure(getBizName(), getLoginType(), eventType, "一次验证调用 Yoda 验证失败", params);
    }

    // 非 dynamic 类型且已绑定时返回 true
    public static boolean isOauthBound(String type, boolean isOauthBound) {
        // For example ("weixin", true) gives true and ("dynamic", true) gives false; a null type
        // is not equal to "dynamic", so the result is just the flag.
        return !TextUtils.equals(type, "dynamic") && isOauthBound;
    }


    public String getLoginType() {
        return "first_yoda_verify";
    }

    public String getBizName() {
        return "biz_passport";
    }


    private HashMap<String, Object> buildParams(String type, boolean isOauthBound) {
        HashMap<String, Object> params = new HashMap<>();
        // For third-party types, from records the binding state instead of the type; e.g.
        // "qq_bridge" with bound=false gives thirdType=qq_bridge, from=oauth_login_unbinded.
        if (isThirdPartyType(type)) {
            // 此处的type就是third...Type
            params.put("thirdType", type);
            params.put("from", isOauthBound ? "oauth_login_binded" : "oauth_login_unbinded");
        } else {
            // 此处的type就是from
            params.put("from", type);
        }
        return params;
    }

    private boolean isThirdPartyType(String type) {
        // Matching is exact and case-sensitive via TextUtils.equals, so a null or unlisted type
        // falls into the non-third-party branch.
        return TextUtils.equals(type, "tencent") ||
                TextUtils.equals(type, "weixin") ||
                TextUtils.equals(type, "wx_bridge") ||
                TextUtils.equals(type, "qq_bridge");
    }


}

/*
 * Sends a single success event, with no params, when the second number-release check is hit, using
 * the fixed biz name and login type.
 */
package com.meituan.passport.exception.login;

/**
 * 二次放号命中埋点
 */
public class IdentifyVerificationHitReporter implements LoginReporter {

    public void reportSuccess() {
        com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getLoginType(), "identify_verification_hit_success", null);
    }

    public String getLoginType() {
        return "identify_verification_hit";
    }

    public String getBizName() {
        return "biz_passport";
    }
}

/*
 * Reports success and failure of fetching resource images for an outer MOP operator, with both
 * paths passing caller params under the same biz name and operator type.
 */
package com.meituan.passport.exception.login;

import com.meituan.passport.exception.eventlog.ExceptionEventLogger;

import java.util.Map;

/**
 *  外部 MOP 资源图片获取 埋点
 */
public class OuterMopOperatorReporter implements LoginReporter {


    /**
     * Params come from the caller unchanged, so any fields it adds are sent as they are.
     */
    public void reportSuccess(Map<String, Object> params) {
       com.sankuai.meituan.skyeye.library.core.EventMonitor.report(getBizName(), getOperatorType(), "mop_image_success", params);
    }

    /**
     * Failure goes through ExceptionEventLogger with the fixed log type mop_image_failed.
     */
    public void reportFailure(Map<String, Object> params) {
        ExceptionEventLogger.logFailure(getBizName(), getOperatorType(), "mop_image_failed", "获取资源图片失败", params);
    }

    public String getOperatorType() {
        return "outer_mop_operator";
    }

    public String getBizName() {
        return "biz_passport";
    }

}

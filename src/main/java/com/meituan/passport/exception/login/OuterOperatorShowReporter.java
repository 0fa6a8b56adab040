/*
 * Reports, five seconds after the call, whether the outer China Mobile one-key entry got a phone
 * number or was not displayed, under biz_passport and event outer_operator_show. Both methods post
 * a Runnable on a new Handler. Because of that, the failure code and extra parameters are read
 * from the operator, switch and phone-number state when the delay ends, not at call time.
 */
package com.meituan.passport.exception.login;

import android.os.Handler;
import android.text.TextUtils;

import com.meituan.android.context.AppContextHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.meituan.passport.operator.PassportManager;
import com.meituan.passport.utils.CollectionUtils;
import com.meituan.passport.utils.ExtraParamProvider;
import com.meituan.passport.utils.OneKeyLoginUtils;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class OuterOperatorShowReporter implements LoginReporter {
    public static final String EVENT_NAME_OUTER_OPERATOR_SHOW = "outer_operator_show";

    private static final String CODE_CHINA_MOBILE_OUTER_GET_MOBILE_SUCCESS = "chinamobile_outer_get_mobile_success";


    public void reportOuterGetMobileSuccess(final Map<String, Object> debugInfo) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The caller's map is read only when the Runnable
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventMonitor.report(getBizName(), getEventName(),
                        CODE_CHINA_MOBILE_OUTER_GET_MOBILE_SUCCESS, debugInfo);
            }
        }, 5000L);
    }

    public void reportOuterNotDisplayed(final Map<String, Object> debugInfo) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.report(getBizName(), getEventName(), getOuterEventName(),
                        "外投不展示一键登录", buildReportParams(debugInfo));
            }
        }, 5000L);
    }

    private String getOuterEventName() {
        String code;
        // The first matching check wins: no operator gives chinamobile_outer_no_carrier, a
        // disabled operator gives chinamobile_outer_switch_close, an empty phone number gives
        // chinamobile_outer_get_mobile_failed, and anything else gives chinamobile_outer_unknown.
        com.meituan.passport.operator.PhoneOperator operator = PassportManager.getInstance().getPhoneOperator();
        if (operator == null) {
            code = "no_carrier";
        } else if (!ExtraParamProvider.getInstance().isOperatorEnabled(operator)) {  // 一键登录的总的开关
            code = "switch_close";
        } else if (TextUtils.isEmpty(OneKeyLoginUtils.getPhoneNum())) {
            code = "get_mobile_failed";
        } else {
            code = "unknown";
        }
        return "chinamobile_outer_" + code;
    }

    private Map<String, Object> buildReportParams(Map<String, Object> debugInfo) {
        Map<String, Object> reportParams;
        // Copies the caller's map so it is not modified. The keys put below overwrite any caller
        // entries with the same names, and a null map just starts empty.
        if (null != debugInfo) {
            reportParams = new HashMap<>(debugInfo);
        } else {
            reportParams = new HashMap<String, Object>();
        }
        reportParams.put("hasPhoneNum", !TextUtils.isEmpty(OneKeyLoginUtils.getPhoneNum()));
        reportParams.put("hasLoginSwitchConfig", !CollectionUtils.isEmpty(ExtraParamProvider.getInstance().getLoginSwitchConfig()));
        reportParams.put("chinaMobileEnable", ExtraParamProvider.getInstance().isSwitchOn("china_mobile_onekey_login"));
        reportParams.put("chinaUnicomEnable", ExtraParamProvider.getInstance().isSwitchOn("china_unicom_onekey_login"));
        reportParams.put("chinaTelecomEnable", ExtraParamProvider.getInstance().isSwitchOn("china_telecom_onekey_login"));
        reportParams.put("supportOperatorLogin", OneKeyLoginUtils.isSupportOperatorLogin());
        reportParams.put("getPhoneScene", OneKeyLoginUtils.getPhoneScene());
        // Elapsed seconds since passport init, measured when the delayed report runs, so the value
        // includes the five-second wait.
        reportParams.put("showTime", (System.currentTimeMillis() - UserCenter.getInstance(AppContextHolder.getAppContext()).getPassportInitTime()) / 1000);
        reportParams.put("beginGetPhoneNumTime", OneKeyLoginUtils.getBeginGetPhoneNumTime());
        com.meituan.passport.operator.PhoneOperator operator = PassportManager.getInstance().getPhoneOperator();
        // phoneOperatorType is added only when an operator exists.
        if (null != operator) {
            reportParams.put("phoneOperatorType", operator.getOperatorType());
        }
        return reportParams;
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_OUTER_OPERATOR_SHOW;
    }

}

/*
 * Reports, when one-key login is available, which login type was passed in. The ordinary and elder
 * login type enums share the same flow: a China Mobile type is sent to EventMonitor as
 * couldOneKeyModule_success, and any other type goes to ErrorReporter with a code explaining why
 * one-key was not shown. Both paths attach a snapshot of operator, switch, phone-number and timing
 * state read from shared state at call time.
 */
package com.meituan.passport.exception.login;

import android.text.TextUtils;

import com.meituan.android.context.AppContextHolder;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.exception.monitor.ErrorReporter;
import com.meituan.passport.login.LoginStateManager;
import com.meituan.passport.login.type.ElderLoginType;
import com.meituan.passport.login.type.LoginType;
import com.meituan.passport.operator.PassportManager;
import com.meituan.passport.utils.CollectionUtils;
import com.meituan.passport.utils.ExtraParamProvider;
import com.meituan.passport.utils.OneKeyLoginUtils;
import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

public class OneKeyModuleReporter implements LoginReporter {
    public static final String EVENT_NAME_ONE_KEY_MODULE = "couldOneKeyModule";

    public static final String CODE_ONEKEY_SUCCESS = EVENT_NAME_ONE_KEY_MODULE + "_success";

    public void reportOneKeyLogin(LoginType loginType) {
        // When one-key login is unavailable nothing is reported. loginType must be non-null
        // because getType is called on it right after.
        if (!OneKeyLoginUtils.isOneKeyLoginAvailable()) return;
        String loginTypeStr = loginType.getType();
        if (loginType == LoginType.CHINA_MOBILE) {
            EventMonitor.report(getBizName(), getEventName(), CODE_ONEKEY_SUCCESS, getReportParams(loginTypeStr));
        } else {
            // The code comes from getSwitchState, while the params still record the actual
            // loginType.
            ErrorReporter.report(getBizName(), getEventName(), getSwitchState(loginTypeStr), "默认不展示一键登录", getReportParams(loginTypeStr));
        }
    }

    /**
     * Mirrors the LoginType overload for ElderLoginType, with ELDER_CHINA_MOBILE as the success
     * case.
     */
    public void reportOneKeyLogin(ElderLoginType loginType) {
        if (!OneKeyLoginUtils.isOneKeyLoginAvailable()) return;
        String loginTypeStr = loginType.getType();
        if (loginType == ElderLoginType.ELDER_CHINA_MOBILE) {
            EventMonitor.report(getBizName(), getEventName(), CODE_ONEKEY_SUCCESS, getReportParams(loginTypeStr));
        } else {
            ErrorReporter.report(getBizName(), getEventName(), getSwitchState(loginTypeStr), "默认不展示一键登录", getReportParams(loginTypeStr));
        }
    }

    /**
     * 获取一键登录开关的状态，现在是把所有情况都枚举了出来
     */
    private String getSwitchState(String operatorTypeStr) {
        // Checks run in order and the first match wins. For example, an enabled operator with no
        // phone number gives couldOneKeyModule_noPhoneNum even if the user is also logged in.
        String switchState;
        com.meituan.passport.operator.PhoneOperator operator = PassportManager.getInstance().getPhoneOperator();
        if (operator == null) {
            switchState = "noCarrier";
        } else if (!ExtraParamProvider.getInstance().isOperatorEnabled(operator)) {
            switchState = "switchClose";
        } else if (TextUtils.isEmpty(OneKeyLoginUtils.getPhoneNum())) {
            switchState = "noPhoneNum";
        } else if (UserCenter.getInstance(AppContextHolder.getAppContext()).isLogin()) {
            switchState = "didLogin";
        } else if (TextUtils.equals(LoginStateManager.getInstance().getLoginState(), "operator_login_dialog_to_other")) {
            switchState = "fromPopUpView";
        } else if (PassportUIConfig.getDisplayPriority() != 0) {
            switchState = "hasDisplayPriority";
        } else {
            // unknown is reached only when every earlier check passes.
            switchState = "unknown";
        }
        return "couldOneKeyModule_" + switchState;
    }

    /**
     * Builds a fresh map on each call from current state; a null or empty loginType is stored as
     * an empty string.
     */
    private Map<String, Object> getReportParams(String loginType) {
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("loginType", TextUtils.isEmpty(loginType) ? "" : loginType);
        reportParams.put("hasPhoneNum", !TextUtils.isEmpty(OneKeyLoginUtils.getPhoneNum()));
        reportParams.put("hasLoginSwitchConfig", !CollectionUtils.isEmpty(ExtraParamProvider.getInstance().getLoginSwitchConfig()));
        reportParams.put("chinaMobileEnable", ExtraParamProvider.getInstance().isSwitchOn("china_mobile_onekey_login"));
        reportParams.put("chinaUnicomEnable", ExtraParamProvider.getInstance().isSwitchOn("china_unicom_onekey_login"));
        reportParams.put("chinaTelecomEnable", ExtraParamProvider.getInstance().isSwitchOn("china_telecom_onekey_login"));
        reportParams.put("supportOperatorLogin", OneKeyLoginUtils.isSupportOperatorLogin());
        reportParams.put("getPhoneScene", OneKeyLoginUtils.getPhoneScene());
        // Seconds since passport init, truncated by integer division: 12,999 ms elapsed gives 12.
        reportParams.put("showTime", (System.currentTimeMillis() - UserCenter.getInstance(AppContextHolder.getAppContext()).getPassportInitTime()) / 1000);
        reportParams.put("beginGetPhoneNumTime", OneKeyLoginUtils.getBeginGetPhoneNumTime());
        com.meituan.passport.operator.PhoneOperator operator = PassportManager.getInstance().getPhoneOperator();
        // phoneOperatorType is omitted entirely, not stored as null, when no operator is present.
        if (null != operator) {
            reportParams.put("phoneOperatorType", operator.getOperatorType());
        }
        return reportParams;
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return EVENT_NAME_ONE_KEY_MODULE;
    }
}

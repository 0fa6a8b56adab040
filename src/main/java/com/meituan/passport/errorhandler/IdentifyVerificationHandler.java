/*
 * Handles the two secondary-verification errors by showing an IdentifyVerificationFragment and
 * returning that fragment's result stream in place of the error. For 101159 it first reports the
 * hit. A report-only instance then completes quietly, and any other instance fills the fragment's
 * arguments from the parsed SecondaryCheckData and the login context held in its fields. For
 * 101285 it builds a smaller argument set from SecondaryCheckConfirmData and asks the fragment to
 * show only the register prompt. The constructors differ only in which context fields they set,
 * and unset fields go into the bundle as null.
 */
package com.meituan.passport.errorhandler;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meituan.passport.IdentifyVerificationFragment;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.R;
import com.meituan.passport.VerifyReportExempt;
import com.meituan.passport.bindphone.BindPhoneActivity;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.report.LoginEventReporterFactory;
import com.meituan.passport.exception.login.IdentifyVerificationHitReporter;
import com.meituan.passport.listener.ResultCallback;
import com.meituan.passport.pojo.SecondaryCheckConfirmData;
import com.meituan.passport.pojo.SecondaryCheckData;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.AnalyticsTracker;
import com.meituan.passport.utils.UiTypeUtils;

import rx.Observable;

public class IdentifyVerificationHandler extends ApiErrorHandler<User> {

    private String mobile;
    private String countryCode;
    private String loginType;
    /**
     * Handed to the fragment through setCallback. This class never calls it itself.
     */
    private ResultCallback callback;
    private String action;
    private String accessToken;
    private String extraToken;
    private String operator;
    private String appId;
    /**
     * True for every constructor except the report-only one, which sets it false so that a 101159
     * is reported but no page is shown.
     */
    private boolean allowSkip = true;

    public IdentifyVerificationHandler(FragmentActivity activity, String loginType, ResultCallback callback, String action) {
        super(activity);
        this.loginType = loginType;
        this.callback = callback;
        this.action = action;
    }

    public IdentifyVerificationHandler(FragmentActivity activity, String mobile, String countryCode,
                                       String loginType, ResultCallback callback, String action) {
        super(activity);
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.loginType = loginType;
        this.callback = callback;
        this.action = action;
    }

    public IdentifyVerificationHandler(FragmentActivity activity, String mobile, String countryCode,
                                       String loginType, String accessToken, String appId, ResultCallback callback, String action) {
        super(activity);
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.loginType = loginType;
        this.accessToken = accessToken;
        this.appId = appId;
        this.callback = callback;
        this.action = action;
    }

    /**
     * 命中登录的二次验证时只做上报，不弹出验证页面
     * @param activity
     * @param action
     */
    public IdentifyVerificationHandler(FragmentActivity activity, String action) {
        super(activity);
        this.allowSkip = false;
        this.action = action;
    }


    @Override
    public Observable<User> handleApiException(ApiException ex, FragmentActivity activity) {
        if (ex.code == 101159) {
            ((IdentifyVerificationHitReporter) LoginEventReporterFactory.getInstance().getReporter("identify_verification_hit")).reportSuccess();
            AnalyticsTracker.getInstance().reportErrorCode(activity, ex.code, loginType, action);
            AnalyticsTracker.getInstance().reportLoginResult(activity, loginType, action, 1);
            // VerifyReportExempt activities skip only the verify-result report. The error-code and
            // login-result reports above still run.
            if (activity != null && !(activity instanceof VerifyReportExempt)) {
                AnalyticsTracker.getInstance().reportVerifyResult(activity, loginType, action, ex.code);
            }

            if (!allowSkip) {
                // Report-only mode: completing empty ends the stream with no user and no error, so
                // later handlers never see this exception.
                return Observable.empty();
            }

            // If the activity is finishing, no fragment is added and the 101159 falls through to
            // Observable.error below.
            if (activity != null && !activity.isFinishing()) {
                return showIdentifyFragment(ex, activity);
            }
        } else if (ex.code == 101285) { //注册的二次验证

            // Unlike 101159, this branch sends no reports, has no finishing check, and runs even
            // when allowSkip is false.
            return showIdentifyFragment(ex, activity);
        }

        return Observable.error(ex);
    }


    /**
     * Called only with 101159 or 101285, so the else branch always means the register case. The
     * fragment transaction is committed before the fragment's result observable is returned for
     * the caller to subscribe to.
     */
    private Observable<User> showIdentifyFragment(ApiException ex, FragmentActivity activity) {
        IdentifyVerificationFragment identifyFragment = new IdentifyVerificationFragment();
        Bundle identifyBundle = new Bundle();

        if (ex.code == 101159) {  //登录的二次验证
            SecondaryCheckData checkData = parseCheckData(ex);
            if (checkData == null) {
                checkData = new SecondaryCheckData();
            }
            // Mobile and country code are put in only when non-empty, so the fragment finds the
            // key missing rather than holding an empty string.
            if (!TextUtils.isEmpty(mobile)) {
                identifyBundle.putString("mobile", mobile);//手机号码
            }
            if (!TextUtils.isEmpty(countryCode)) {
                identifyBundle.putString("bundle_key_country_code", countryCode);//手机号码国家区号
            }
            // With no data, parseCheckData returns null and the fields read as defaults.
            identifyBundle.putString("bundle_key_avatar", checkData.avatar);//头像
            identifyBundle.putString("bundle_key_username", checkData.userName);// 用户名
            identifyBundle.putString("bundle_key_login_type", loginType); //登录方式
            identifyBundle.putString("bundle_key_user_ticket", checkData.userTicket); //ticket
            identifyBundle.putString("bundle_key_accessToken", accessToken);//accessToken
            identifyBundle.putString("bundle_key_extra_token", extraToken);//extra_token
            identifyBundle.putString("bundle_key_operator", operator);//operator
            identifyBundle.putString("bundle_key_appid_param", appId);//appId
            identifyBundle.putInt("bundle_key_code", ex.code);//错误码
            identifyBundle.putString("bundle_key_action", action);
            identifyBundle.putBoolean("bundle_key_is_system_username", checkData.systemUsername);
            identifyBundle.putString("bundle_key_mask_mobile", checkData.maskMobile);
            identifyBundle.putString("bundle_key_real_name", checkData.realName);
            identifyBundle.putString("bundle_key_reg_time", checkData.regTime);
        } else { //注册的二次验证

            SecondaryCheckConfirmData confirmData = parseConfirmData(ex);
            if (confirmData == null) {
                confirmData = new SecondaryCheckConfirmData();
            }
            identifyBundle.putString("bundle_key_login_type", loginType); //登录方式
            identifyBundle.putString("secondaryRegisterMessage", confirmData.secondaryRegisterMessage); //modal里的message
            identifyBundle.putString("bundle_key_user_ticket", confirmData.userTicket); //ticket
            // Apart from this flag, the register case passes only the login type, the modal
            // message and the ticket, so keys such as avatar or accessToken are absent.
            identifyBundle.putBoolean("show_register_ui_only", true);  //只显示询问页面
        }

        identifyFragment.setArguments(identifyBundle);
        identifyFragment.setCallback(callback);

        // Because && binds tighter than ||, a BindPhoneActivity always gets the embedded
        // container. A LoginActivity gets it only when the UI type is not 3, and every other case
        // adds the fragment without a container.
        if (UiTypeUtils.getUiType() != 3 && activity instanceof LoginActivity || activity instanceof BindPhoneActivity) {
            // 内嵌
            activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_identify, identifyFragment, "identify").commit();
        } else {
            // Without a container id, the fragment gets no place in the activity's layout.
            activity.getSupportFragmentManager().beginTransaction().add(identifyFragment, "identify").commit();
        }

        return identifyFragment.getResultObservable();
    }

    /**
     * Returns null only for a null exception or empty data. Malformed JSON is caught and replaced
     * by an empty SecondaryCheckData, so the caller still builds a full bundle. Gson returns null
     * for the JSON literal null, and the caller's null check covers that case.
     */
    private SecondaryCheckData parseCheckData(ApiException exception) {
        if (exception != null && !TextUtils.isEmpty(exception.data)) {
            String str = exception.data;
            SecondaryCheckData resultData = null;
            try {
                Gson gson = new Gson();
                resultData = gson.fromJson(str, SecondaryCheckData.class);
            } catch (Exception e) {
                resultData = new SecondaryCheckData();
            }
            return resultData;
        }
        return null;
    }


    /**
     * Same contract as parseCheckData, except that it parses to a JsonElement tree first and lets
     * Gson map that tree onto SecondaryCheckConfirmData.
     */
    private SecondaryCheckConfirmData parseConfirmData(ApiException exception) {
        if (exception != null && !TextUtils.isEmpty(exception.data)) {
            String str = exception.data;
            SecondaryCheckConfirmData resultData = null;
            try {
                JsonParser jsonParser = new JsonParser();
                JsonElement element = jsonParser.parse(str);
                Gson gson = new Gson();
                resultData = gson.fromJson(element, SecondaryCheckConfirmData.class);
            } catch (Exception e) {
                resultData = new SecondaryCheckConfirmData();
            }
            return resultData;
        }
        return null;
    }
}

/*
 * Maps an event name to a newly created reporter for that event through one shared factory.
 * getReporter switches on the exact, case-sensitive name and returns the reporter as
 * LoginReporter, so a caller casts it to the concrete type to use its report methods. Several case
 * labels reuse the EVENT_NAME constants of the reporter classes, which keeps those names in step
 * with what the reporters send; the rest are literals. Names that match no case fall back to
 * DynamicLoginListener.
 */
package com.meituan.passport.exception.report;

import com.meituan.passport.exception.login.OauthLoginBindedReporter;
import com.meituan.passport.exception.login.OauthLoginUnbindedReporter;
import com.meituan.passport.exception.login.PopOperatorLoginDialogReporter;
import com.meituan.passport.exception.login.PassportOperatorLoginSwitchReporter;
import com.meituan.passport.exception.login.OneKeyModuleReporter;
import com.meituan.passport.exception.login.GetOtherLoginTypeReporter;
import com.meituan.passport.exception.login.OuterOperatorShowReporter;
import com.meituan.passport.exception.login.OuterRequestReporter;
import com.meituan.passport.exception.login.RefreshTokenReporter;
import com.meituan.passport.exception.login.SecondVerificationReporter;
import com.meituan.passport.exception.login.SecondYodaVerifyReporter;
import com.meituan.passport.exception.login.AccountLoginReporter;
import com.meituan.passport.exception.login.ChangeLoginGetTicketReporter;
import com.meituan.passport.exception.login.ChangeLoginReporter;
import com.meituan.passport.exception.login.ChangeLoginRequestTicketReporter;
import com.meituan.passport.exception.login.ChangePortraitReporter;
import com.meituan.passport.exception.login.ChinaMobileGetMobileReporter;
import com.meituan.passport.exception.login.ChinaMobileLoginReporter;
import com.meituan.passport.exception.login.ChinaMobileLoginNoop;
import com.meituan.passport.exception.login.ChinaTelecomLoginReporter;
import com.meituan.passport.exception.login.ChinaTelecomLoginNoop;
import com.meituan.passport.exception.login.ChinaUnicomLoginReporter;
import com.meituan.passport.exception.login.DynamicLoginListener;
import com.meituan.passport.exception.login.FaceLoginApplyReporter;
import com.meituan.passport.exception.login.FaceLoginReporter;
import com.meituan.passport.exception.login.FaceVerificationReporter;
import com.meituan.passport.exception.login.FirstYodaVerifyReporter;
import com.meituan.passport.exception.login.IdentifyVerificationHitReporter;
import com.meituan.passport.exception.login.IdentifyVerificationReporter;
import com.meituan.passport.exception.login.LoginErrorReporter;
import com.meituan.passport.exception.login.PassportLogoutReporter;
import com.meituan.passport.exception.login.OuterMopOperatorReporter;
import com.meituan.passport.exception.report.login.QqLoginOauthReporter;
import com.meituan.passport.exception.report.login.WxLoginOauthReporter;
import com.meituan.passport.exception.report.login.OauthBindThirdReporter;
import com.meituan.passport.exception.login.LoginReporter;

/**
 * 登录上报事件Reporter的工厂类
 * 调用getReporter返回不同事件的Reporter
 */
public class LoginEventReporterFactory {
    /**
     * Holds the single factory; it is created lazily by getInstance and never cleared.
     */
    private static LoginEventReporterFactory instance;

    /**
     * Creates the factory on the first call and returns that same object afterwards.
     */
    public static LoginEventReporterFactory getInstance() {
        if (null == instance) {
            instance = new LoginEventReporterFactory();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private LoginEventReporterFactory() {
    }

    /**
     * eventName must not be null, since a switch on a null String throws NullPointerException.
     * Each call constructs a new reporter, so reporters share no state between calls. For example,
     * getReporter("refresh_token") returns a fresh RefreshTokenReporter whose getEventName gives
     * back refresh_token.
     */
    public LoginReporter getReporter(String eventName) {
        LoginReporter reporter;
        // Case labels must be compile-time constants; the referenced EVENT_NAME fields qualify
        // because they are static final String literals.
        switch (eventName) {
            case OuterRequestReporter.EVENT_NAME_OUTER_REQUEST:
                reporter = new OuterRequestReporter();
                break;
            // Literal labels such as passport_logout must match the caller's string exactly;
            // nothing here ties them to a constant.
            case "passport_logout":
                reporter = new PassportLogoutReporter();
                break;
            case "outer_mop_operator":
                reporter = new OuterMopOperatorReporter();
                break;
            // passport_operator_login_switch and pop_operator_login_dialog map to classes that
            // declare no members beyond implementing LoginReporter.
            case "passport_operator_login_switch":
                reporter = new PassportOperatorLoginSwitchReporter();
                break;
            case OuterOperatorShowReporter.EVENT_NAME_OUTER_OPERATOR_SHOW:
                reporter = new OuterOperatorShowReporter();
                break;
            case "login_error":
                reporter = new LoginErrorReporter();
                break;
            case "qq_login_oauth":
                reporter = new QqLoginOauthReporter();
                break;
            case "wx_login_oauth":
                reporter = new WxLoginOauthReporter();
                break;
            case "oauth_bind_third":
                reporter = new OauthBindThirdReporter();
                break;
            case GetOtherLoginTypeReporter.EVENT_NAME_GET_OTHER_LOGIN_TYPE:
                reporter = new GetOtherLoginTypeReporter();
                break;
            case SecondYodaVerifyReporter.EVENT_NAME_SECOND_YODA_VERIFY:
                reporter = new SecondYodaVerifyReporter();
                break;
            case "first_yoda_verify":
                reporter = new FirstYodaVerifyReporter();
                break;
            case "pop_operator_login_dialog":
                reporter = new PopOperatorLoginDialogReporter();
                break;
            case ChangePortraitReporter.EVENT_NAME_CHANGE_PORTRAIT:
                reporter = new ChangePortraitReporter();
                break;
            case ChangeLoginRequestTicketReporter.EVENT_NAME_CHANGE_LOGIN_REQUEST_TICKET:
                reporter = new ChangeLoginRequestTicketReporter();
                break;
            case ChangeLoginGetTicketReporter.EVENT_NAME_CHANGE_LOGIN_GET_TICKET:
                reporter = new ChangeLoginGetTicketReporter();
                break;
            case ChangeLoginReporter.EVENT_NAME_CHANGE_LOGIN:
                reporter = new ChangeLoginReporter();
                break;
            case "identify_verification_hit":
                reporter = new IdentifyVerificationHitReporter();
                break;
            // couldOneKeyModule is the event name of OneKeyModuleReporter, which also prefixes its
            // failure codes with it.
            case OneKeyModuleReporter.EVENT_NAME_ONE_KEY_MODULE:
                reporter = new OneKeyModuleReporter();
                break;
            // The returned reporter sends every refresh failure under this event name with one of
            // three codes.
            case RefreshTokenReporter.EVENT_NAME_REFRESH_TOKEN:
                reporter = new RefreshTokenReporter();
                break;
            case "second_verification":
                reporter = new SecondVerificationReporter();
                break;
            case "identify_verification":
                reporter = new IdentifyVerificationReporter();
                break;

            // account_login is matched through AccountLoginReporter's constant, the same prefix
            // its success and failure codes are built from.
            case AccountLoginReporter.EVENT_NAME_ACCOUNT_LOGIN:
                reporter = new AccountLoginReporter();
                break;
            // dynamic_login maps to the same type as the default branch, so an unknown name and
            // dynamic_login yield reporters of the same class.
            case "dynamic_login":
                reporter = new DynamicLoginListener();
                break;
            // The oauth bound and unbound reporters are found by their generic event names, even
            // though they send reports under provider-specific names such as wx_login_binded.
            case OauthLoginBindedReporter.EVENT_NAME_OAUTH_LOGIN_BINDED:
                reporter = new OauthLoginBindedReporter();
                break;
            case OauthLoginUnbindedReporter.EVENT_NAME_OAUTH_LOGIN_UNBINDED:
                reporter = new OauthLoginUnbindedReporter();
                break;
            case "chinamobile_login":
                reporter = new ChinaMobileLoginReporter();
                break;
            case "chinatelecom_login":
                reporter = new ChinaTelecomLoginReporter();
                break;
            // chinamobile_login_get_mobile maps to ChinaMobileGetMobileReporter, which declares no
            // members of its own.
            case "chinamobile_login_get_mobile":
                reporter = new ChinaMobileGetMobileReporter();
                break;
            case "chinatelecom_login_get_mobile":
                reporter = new ChinaTelecomLoginNoop();
                break;
            case "chinaunicom_login_get_mobile":
                reporter = new ChinaMobileLoginNoop();
                break;
            case "chinaunicom_login":
                reporter = new ChinaUnicomLoginReporter();
                break;
            case "face_login_apply":
                reporter = new FaceLoginApplyReporter();
                break;
            case "face_verification":
                reporter = new FaceVerificationReporter();
                break;
            case "face_login":
                reporter = new FaceLoginReporter();
                break;

            // Any unmatched name, including a misspelled or differently cased one, silently yields
            // a DynamicLoginListener instead of failing.
            default:
                reporter = new DynamicLoginListener();
                break;
        }
        return reporter;
    }
}

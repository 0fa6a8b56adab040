package com.meituan.epassport.base.login;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.BaseView;

/**
 * View side of the login screen, driven by {@link LoginPresenter}.
 */
public interface LoginView extends BaseView {

    /**
     * 登录成功
     * @param tokenModel
     */
    void onLoginSuccess(TokenBaseModel tokenModel);

    /**
     * 账号需要绑定手机号
     * @param accountInfo
     * @param accessToken
     */
    void onNeedBindMobile(AccountInfoNew accountInfo, String accessToken);

    /**
     * 发送验证码请求成功
     */
    void onSendSmsSuccess();

    /**
     * 发送验证码请求失败
     * @param throwable
     */
    default void onSendSmsFailed(Throwable throwable) {
        onLoginFailed(throwable);
    }

    /**
     * 登录失败
     * @param throwable
     */
    void onLoginFailed(Throwable throwable);

    /**
     * 微信绑定成功
     */
    default void onBindWeChatSuccess() {
    }

    /**
     * 微信绑定失败
     * @param throwable
     */
    default void onBindWeChatFailed(Throwable throwable) {
        onThirdPartyBindError(throwable);
    }

    /**
     * 电信绑定成功
     */
    default void onBindCarrierSuccess() {
    }

    /**
     * 电信绑定失败
     * @param throwable
     */
    default void onBindCarrierFailed(Throwable throwable) {
        onThirdPartyBindError(throwable);
    }

    /**
     * 手机号登录需要切换手机号
     * @param mobileInfo
     * @param response
     */
    void onNeedSwitchMobile(MobileInfoNew mobileInfo, MobileSwitchResponse response, String thirdPartyType, String openId);

    /**
     * Receives the ServerException message when mobile login fails with code 1004; onLoginFailed
     * is called with the same error right after this.
     */
    default void onVerifyWayError(String msg) {
    }

    /**
     * A login answer without a token: no account belongs to the name or phone.
     */
    default void onAccountNotFound(String message) {
    }

    /**
     * A WeChat or carrier bind failed (both bind failures land here).
     */
    default void onThirdPartyBindError(Throwable e) {
    }
}

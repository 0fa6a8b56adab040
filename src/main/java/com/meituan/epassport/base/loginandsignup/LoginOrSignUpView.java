/*
 * Callbacks the code-flow presenter uses to report code requests, login or sign-up results and
 * switch prompts. LoginOrSignUpFragment implements them on the main thread.
 */
package com.meituan.epassport.base.loginandsignup;

import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.BaseView;

/**
 * 接受短信登陆或注册页面
 */
public interface LoginOrSignUpView extends BaseView {

    /**
     * 获取短信码然后登陆成功
     */
    void onLoginSuccess(TokenBaseModel data);

    /**
     * 需要跳转到切换流程
     */
    void onMobileSwitch(MobileInfoNew data, MobileSwitchResponse response, boolean isThirdParty, String code);

    /**
     * 获取短信码失败
     */
    void onSendCodeFailed(Throwable throwable);

    /**
     * 登陆失败
     */
    void onLoginFailed(Throwable throwable);

    /**
     * 短信码已发送
     */
    void onSmsCodeSent();

    /**
     * Called after onLoginSuccess when the binding request fails.
     */
    void onThirdPartyLoginFailed(Throwable error);

    /**
     * Called after onLoginSuccess when the binding request succeeds.
     */
    void onThirdPartyLoginSuccess();
}

package com.meituan.epassport.base.login;

import com.meituan.epassport.base.BasePresenter;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LoginActions extends BasePresenter {

    /**
     * 点击获取验证码
     * @param interCode
     * @param mobile
     */
    void sendSmsCode(int interCode, String mobile);

    /**
     * 点击快捷登录
     * @param interCode
     * @param mobile
     * @param verifyCode
     * @param verifyType
     */
    void loginWithMobile(int interCode, String mobile, String verifyCode, String verifyType);

    /**
     * 手机号登录并绑定微信，带验证方式
     * @param interCode
     * @param mobile
     * @param smsCode
     * @param verifyType
     * @param wxCode
     */
    void loginMobileWeChatCode(int interCode, String mobile, String smsCode, String verifyType, String wxCode);

    /**
     * 点击登录
     * @param loginName
     * @param loginPass
     * @param isRememberPass
     * @param interCode
     */
    void loginWithAccount(String loginName, String loginPass, boolean isRememberPass, int interCode);

    /**
     * 微信账号登录
     * @param loginName 用户账号或手机号
     * @param loginPass 用户密码或验证码
     * @param isRememberPass 是否记住密码
     * @param wxCode 登录后绑定微信Token
     */
    void loginWithWeChat(String loginName, String loginPass, boolean isRememberPass, int interCode, String wxCode);

    /**
     * 电信账号登录
     * @param loginName 用户账号或手机号
     * @param loginPass 用户密码或验证码
     * @param isRememberPass 是否记住密码
     * @param ticket 登录后绑定电信Token
     */
    void loginWithCarrier(String loginName, String loginPass, boolean isRememberPass, int interCode, String ticket);


    /**
     * 手机号绑定微信，处理流程同手机号登录
     * @param interCode
     * @param mobile
     * @param smsCode
     * @param wxCode
     */
    void loginMobileWeChat(int interCode, String mobile, String smsCode, String wxCode);

    /**
     * 手机号绑定电信，处理流程同手机号登录
     * @param interCode
     * @param mobile
     * @param verifycode
     * @param verifyType
     * @param ticket
     */
    void loginMobileCarrier(int interCode, String mobile, String verifycode, String verifyType, String ticket);

    /**
     * 点击获取语音验证码
     * @param interCode
     * @param mobile
     */
    void sendVoiceCode(int interCode, String mobile);
}

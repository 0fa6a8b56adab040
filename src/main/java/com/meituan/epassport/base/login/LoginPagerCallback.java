package com.meituan.epassport.base.login;

/**
 * What the mobile login page asks of the login screen.
 */
public interface LoginPagerCallback {
    void onSendSmsCode(int interCode, String mobile);

    void onMobileLogin(int interCode, String mobile, String smsCode, String verifyType);

    void onSendVoiceCode(int interCode, String mobile);
}

/*
 * Lists the kinds of passport operation, from account-password and SMS dynamic-code login to
 * sending codes, phone binding and identity verification.
 */
package com.meituan.passport.login;

public enum LoginType {

    //账号密码登录
    TYPE_ACCOUNT_LOGIN,

    //手机动态码登录、注册
    TYPE_DYNAMIC_LOGIN,

    TYPE_REQUESTCODE,

    //发送手机验证码
    TYPE_SEND_SMS_CODE,

    TYPE_BP_SEND_SMS_CODE,

    //发送绑定验证码
    TYPE_BIND_PHONE,

    TYPE_IDENTIFY_VERIFICATION_SERVICE,

    TYPE_VERIFY_LOGIN,

    TYPE_IDENTIFY_VERIFICATION,

    TYPE_BIND_MOBILE_LOGIN

}

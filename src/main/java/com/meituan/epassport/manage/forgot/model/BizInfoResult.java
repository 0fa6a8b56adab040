package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

/**
 * The current account as the management screens show it: login and phone masked, and the phone's
 * country code.
 */
@Keep
public class BizInfoResult {
    private String maskLogin;
    private String loginPhone;
    private String maskMobile;
    private int loginPhoneInterCode;

    public String getMaskLogin() {
        return maskLogin;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public int getLoginPhoneInterCode() {
        return loginPhoneInterCode;
    }
}

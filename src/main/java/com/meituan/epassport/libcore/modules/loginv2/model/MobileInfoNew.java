package com.meituan.epassport.libcore.modules.loginv2.model;

/**
 * Mobile login input of the older screens: the live one, whose phone the chooser shows.
 */
public class MobileInfoNew extends com.meituan.epassport.base.login.model.MobileInfoNew {
    private final String mobile;

    public MobileInfoNew(int interCode, String mobile, String smsCode) {
        super(interCode, mobile, smsCode);
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}

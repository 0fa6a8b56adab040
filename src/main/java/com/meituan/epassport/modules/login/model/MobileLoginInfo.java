package com.meituan.epassport.modules.login.model;

import com.meituan.epassport.base.login.model.MobileInfoNew;

import java.util.Map;

/**
 * What a code login of the older screens sends; the code is one received by voice call.
 */
public class MobileLoginInfo {
    private int interCode;
    private String mobile;
    private String smsCode;
    private int partType;

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    /** The form of a code request (no code) or of the login (with it), encoded like the live SDK's. */
    public Map<String, String> createPostMap() {
        Map<String, String> map = new MobileInfoNew(interCode, mobile.replace(" ", ""), smsCode, "VOICE", false).createPostMap();
        if (partType != 0) {
            map.put("partType", String.valueOf(partType));
        }
        return map;
    }
}

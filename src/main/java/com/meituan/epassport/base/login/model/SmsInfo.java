/*
 * Carries the country code and phone number of a login-code request and encodes both into the form
 * map the send request posts; instances come only from createInfo.
 */
package com.meituan.epassport.base.login.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for a login code sent to a phone.
 */
public class SmsInfo {
    private final int interCode;
    private final String mobile;

    private SmsInfo(int interCode, String mobile) {
        this.interCode = interCode;
        this.mobile = mobile;
    }

    public static SmsInfo createInfo(int interCode, String mobile) {
        return new SmsInfo(interCode, mobile);
    }

    /**
     * Unlike the account login, interCode is posted even when it is zero; a null mobile becomes an
     * empty field.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        FormParams.put(map, "interCode", String.valueOf(interCode));
        FormParams.put(map, "mobile", mobile);
        return map;
    }
}

package com.meituan.epassport.base.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Mobile login input (code received by SMS or voice). The last constructor flag (an account switch)
 * changes nothing in the request: the switch adds the picked account itself.
 */
public class MobileInfoNew implements Serializable {
    private final int interCode;
    private final String mobile;
    private final String smsCode;
    private final String verifyType;

    public MobileInfoNew(int interCode, String mobile, String smsCode) {
        this(interCode, mobile, smsCode, "SMS", false);
    }

    public MobileInfoNew(int interCode, String mobile, String smsCode, String verifyType, boolean switchAccount) {
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.verifyType = verifyType;
    }

    /**
     * Rebuilds the input from the encoded post map of a failed attempt.
     */
    public MobileInfoNew(Map<?, ?> params) {
        this(Integer.parseInt(FormParams.get(params, "interCode")), FormParams.get(params, "mobile"),
                FormParams.get(params, "smsCode"), FormParams.get(params, "verifyType"), false);
    }

    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        FormParams.put(map, "interCode", String.valueOf(interCode));
        FormParams.put(map, "mobile", mobile);
        FormParams.put(map, "smsCode", smsCode);
        FormParams.put(map, "verifyType", verifyType);
        return map;
    }
}

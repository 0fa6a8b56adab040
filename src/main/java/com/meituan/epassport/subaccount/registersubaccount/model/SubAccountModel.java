package com.meituan.epassport.subaccount.registersubaccount.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The sub-account just created.
 */
@Keep
public class SubAccountModel implements Serializable {
    private int bizAcctId;
    private String login;

    public int getBizAcctId() {
        return bizAcctId;
    }

    public String getLogin() {
        return login;
    }
}

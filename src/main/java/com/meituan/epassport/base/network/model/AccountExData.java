package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One more line about an account in a list of accounts: its label and its value.
 */
@Keep
public class AccountExData implements Serializable {
    private String label;
    private String value;

    public AccountExData(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}

package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

/**
 * The masked phone an account's find-password code goes to.
 */
@Keep
public class PhoneInfo {
    private String maskMobile;

    public String getMaskMobile() {
        return maskMobile;
    }
}

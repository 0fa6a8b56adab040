package com.meituan.epassport.base.login.model;

import android.support.annotation.Keep;

@Keep
public class LogoutResult {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}

package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

/**
 * Default handler whose methods do nothing but return false.
 */
public class PasswordErrorHandler {
    public boolean onPasswordError(FragmentActivity activity) {
        return false;
    }

    public boolean onPasswordErrorDetail(FragmentActivity activity, Throwable error) {
        return false;
    }
}

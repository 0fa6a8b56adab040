package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

/**
 * Default handler whose methods do nothing but return false.
 */
public class SessionErrorHandler {
    public boolean onSessionExpired(FragmentActivity activity) {
        return false;
    }

    public boolean onSessionError(FragmentActivity activity, Throwable error) {
        return false;
    }
}

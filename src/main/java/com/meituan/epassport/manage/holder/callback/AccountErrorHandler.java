/*
 * Default account-failure hooks. Every method returns false, meaning not handled, so callers show
 * their own message. HandlerHolder reaches handleFailure and handleServerFailure.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

public class AccountErrorHandler {
    public boolean onMessageError(FragmentActivity activity, String code, String message) {
        return false;
    }

    public boolean handleFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleNetworkFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleAuthFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleServerFailure(FragmentActivity activity, Throwable error) {
        return false;
    }
}

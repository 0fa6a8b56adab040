/*
 * Default forced-logout hooks that return false. Each handle overload forwards to its on method,
 * so overriding onForceLogout or onForceLogoutError also changes the matching handle call.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

public class ForceLogoutHandler {
    public boolean onForceLogout(FragmentActivity activity) {
        return false;
    }

    public boolean onForceLogoutError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handle(FragmentActivity activity) {
        return onForceLogout(activity);
    }

    public boolean handle(FragmentActivity activity, Throwable error) {
        return onForceLogoutError(activity, error);
    }
}

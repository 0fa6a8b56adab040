/*
 * Default expiry hook that reports the event as not handled.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

public class ExpiredHandler {
    public boolean onExpired(FragmentActivity activity) {
        return false;
    }
}

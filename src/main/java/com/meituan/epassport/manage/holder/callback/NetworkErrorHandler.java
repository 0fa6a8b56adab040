package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

/**
 * Default handler whose methods do nothing but return false.
 */
public class NetworkErrorHandler {
    public boolean onNetworkError(FragmentActivity activity) {
        return false;
    }

    public boolean onNetworkErrorDetail(FragmentActivity activity, Throwable error) {
        return false;
    }
}

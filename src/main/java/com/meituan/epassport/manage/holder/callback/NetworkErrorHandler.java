/*
 * Default network-error hooks that return false. handleError forwards its ApiError to
 * onNetworkErrorDetail, the same method HandlerHolder.handleNetworkError calls, so one override
 * covers both paths.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.error.ApiError;

public class NetworkErrorHandler {
    public boolean onNetworkError(FragmentActivity activity) {
        return false;
    }

    public boolean onNetworkErrorDetail(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean handleError(FragmentActivity activity, ApiError error) {
        return onNetworkErrorDetail(activity, error);
    }
}

/*
 * Default password-error hooks that return false. handle without an error forwards to
 * onPasswordError, and handle with an ApiError forwards to onPasswordErrorDetail, which
 * HandlerHolder.handlePasswordError also reaches.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.error.ApiError;

public class PasswordErrorHandler {
    public boolean onPasswordError(FragmentActivity activity) {
        return false;
    }

    public boolean onPasswordErrorDetail(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handle(FragmentActivity activity) {
        return onPasswordError(activity);
    }

    public boolean handle(FragmentActivity activity, ApiError error) {
        return onPasswordErrorDetail(activity, error);
    }
}

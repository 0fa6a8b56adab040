/*
 * Default token hooks that all return false. AddAccountFragment calls onTokenSuccess and
 * onTokenError and shows its own toast when they decline, while onBindResult is reached through
 * HandlerHolder.handleTokenResult.
 */
package com.meituan.epassport.manage.holder.callback;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class TokenResultHandler {
    public boolean onTokenSuccess(FragmentActivity activity, TokenBaseModel model) {
        return false;
    }

    public boolean onTokenError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onBindResult(FragmentActivity activity, String phone, String message) {
        return false;
    }
}

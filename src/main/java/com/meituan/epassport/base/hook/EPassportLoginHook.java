/*
 * Base class the host app extends to take over events on the login screens. Every method here
 * returns false, so by default each screen shows its own toast or dialog, or finishes itself.
 * Overrides get the screen's activity, so they can show their own UI there before returning true.
 */
package com.meituan.epassport.base.hook;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * What the host app may take over on the login screens. Each method returns true when the app handled
 * the event, so the screen skips its own reaction (toast, dialog, finishing).
 */
public class EPassportLoginHook {
    public boolean handleLoginSuccess(FragmentActivity activity, TokenBaseModel model) {
        return false;
    }

    /**
     * Also receives the country code and the phone number the login used.
     */
    public boolean handleMobileLoginSuccess(FragmentActivity activity, TokenBaseModel model, int interCode, String mobile) {
        return false;
    }

    public boolean handleSignUpClick(FragmentActivity activity) {
        return false;
    }

    public boolean handleSmsSent(FragmentActivity activity) {
        return false;
    }

    public boolean handleApiError(FragmentActivity activity, ApiError error) {
        return false;
    }

    public boolean handleAccountApiError(FragmentActivity activity, ApiError error) {
        return false;
    }

    public boolean handleAccountNotFound(FragmentActivity activity, String message) {
        return false;
    }

    public boolean handleLoginError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleThirdPartyBindError(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * Takes a plain Activity, unlike the other methods, which take a FragmentActivity.
     */
    public boolean onLoginBackPressed(Activity activity) {
        return false;
    }

    public boolean onForgotAccount(FragmentActivity activity) {
        return false;
    }

    public boolean onForgotPassword(FragmentActivity activity) {
        return false;
    }
}

/*
 * Base class the host app extends to take over events on the sign-up screen. Every method returns
 * false, so each event keeps the screen's own handling until an override returns true.
 */
package com.meituan.epassport.base.hook;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * What the host app may take over on the sign-up screen; true means handled.
 */
public class EPassportSignUpHook {
    public boolean interceptLogin(FragmentActivity activity) {
        return false;
    }

    public boolean interceptPrivacy(FragmentActivity activity) {
        return false;
    }

    public boolean interceptSendSmsFailed(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * Receives the country code and phone used for the sign-up, as well as the answer.
     */
    public boolean interceptSignUpWithPhone(FragmentActivity activity, TokenBaseModel model, int interCode, String phone) {
        return false;
    }

    public boolean interceptSignUpSuccess(FragmentActivity activity, TokenBaseModel model) {
        return false;
    }

    public boolean interceptSignUpFailed(FragmentActivity activity, Throwable error) {
        return false;
    }
}

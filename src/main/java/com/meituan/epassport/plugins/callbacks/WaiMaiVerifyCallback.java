package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Hears the outcomes of the delivery-account verify screen; returning true takes the outcome over
 * from the screen's own toast and close. This one takes none over.
 */
public class WaiMaiVerifyCallback {
    public void onSendSmsSuccess(FragmentActivity activity, SendSmsResult result) {
    }

    public boolean onSendSmsFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onVerifySuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onVerifyFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}

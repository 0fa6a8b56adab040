/*
 * Hooks for sub-account modify results and errors, obtained through SubAccountHolder. Both methods
 * return false, reporting nothing handled.
 */
package com.meituan.epassport.subaccount.callback.handler;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;

public class ModifyErrorHandler {
    public boolean onModifyResult(FragmentActivity activity, SubAccountModel model) {
        return false;
    }

    public boolean onModifyError(FragmentActivity activity, Throwable throwable) {
        return false;
    }
}

package com.meituan.epassport.subaccount.rmsaccount.model;

import android.support.annotation.Keep;

/**
 * Answer to a sign-up code request of the rms flow.
 */
@Keep
public class RmsSignUpSmsModel {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}

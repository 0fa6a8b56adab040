package com.meituan.epassport.subaccount.rmsaccount.model;

import android.support.annotation.Keep;

/**
 * Whether a phone may sign up in the rms flow.
 */
@Keep
public class RmsCheckSignMobileModel {
    private boolean canSignUp;

    public boolean getCanSignUp() {
        return canSignUp;
    }
}

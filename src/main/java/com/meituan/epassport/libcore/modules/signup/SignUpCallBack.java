package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * What the activity hosting the sign-up page may take over; true means handled.
 */
public class SignUpCallBack {
    public boolean interceptLogin() {
        return false;
    }

    public boolean interceptPrivacy() {
        return false;
    }

    public boolean interceptSendSmsFailed(Throwable error) {
        return false;
    }

    public boolean interceptSignUpSuccess(TokenBaseModel data) {
        return false;
    }

    public boolean interceptSignUpFailed(Throwable error) {
        return false;
    }
}

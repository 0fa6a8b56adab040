package com.meituan.epassport;

import android.content.Context;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.LogoutCallback;

/**
 * The SDK's older entry point; its logout callback is the one of EPassportSdkManager.logout. The
 * login state it reads is the one the live SDK keeps.
 */
public class EPassportSDK {
    private static final EPassportSDK INSTANCE = new EPassportSDK();

    public static EPassportSDK getInstance() {
        return INSTANCE;
    }

    /** The current access token (refreshed first when it is due), null when nobody is logged in. */
    public String getToken(Context context) {
        return EPassportSdkManager.getToken();
    }

    public interface ILogoutCallback extends LogoutCallback {
    }

    public interface ILoginCallback {
    }

    public interface IBindPhoneCallback {
    }

    public interface IBackPressedCallback {
    }

    public interface ISignUpCallback {
    }

    public interface IForgotCallback {
    }
}

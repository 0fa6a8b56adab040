package com.meituan.epassport;

import com.meituan.epassport.base.network.LogoutCallback;

/**
 * The SDK's older entry point; its logout callback is the one of EPassportSdkManager.logout.
 */
public class EPassportSDK {
    public interface ILogoutCallback extends LogoutCallback {
    }
}

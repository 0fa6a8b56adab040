package com.meituan.epassport.base.thirdparty;

import com.meituan.epassport.base.network.ApiServiceFactory;

/**
 * Switch of the WeChat and carrier logins. This build ships without either SDK, so the switch is
 * off: their entries stay hidden and no bind request is made.
 */
public final class ThirdPartyFeatures {
    private static final boolean ENABLED = false;

    private ThirdPartyFeatures() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean isOtherLoginEnabled() {
        return ENABLED;
    }

    public static boolean isWxLoginEnabled() {
        return ENABLED;
    }

    public static boolean isNationLoginEnabled() {
        return ENABLED;
    }

    public static ThirdPartyApi getApi() {
        return ENABLED ? ApiServiceFactory.getInstance().getService(ThirdPartyApi.class) : null;
    }
}

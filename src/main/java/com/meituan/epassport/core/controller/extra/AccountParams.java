package com.meituan.epassport.core.controller.extra;

import com.meituan.epassport.constants.AccountGlobal;

/**
 * The account platform the older screens log in to, as given to AccountGlobal.initAccountParams.
 * The app's own merchant accounts (the default) take any country code and no part type; partner
 * (ERP) accounts send their part type and mainland numbers only.
 */
public class AccountParams {
    public static final int PLATFORM_MERCHANT = 0;
    public static final int PLATFORM_ERP = 1;

    private final int platform;
    private final int bgSource;
    private final int partType;
    private final String servicePhone;

    public AccountParams(int platform, int bgSource, int partType, String servicePhone) {
        this.platform = platform;
        this.bgSource = bgSource;
        this.partType = partType;
        this.servicePhone = servicePhone;
    }

    public int getBgSource() {
        return bgSource;
    }

    public int getPartType() {
        return partType;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public static int getPlatform() {
        AccountParams params = AccountGlobal.INSTANCE.mAccountParamsAr.get();
        return params == null ? PLATFORM_MERCHANT : params.platform;
    }

    public static boolean supportsInterCode(int platform) {
        return platform == PLATFORM_MERCHANT;
    }

    public static boolean skipsPartType(int platform) {
        return platform != PLATFORM_ERP;
    }
}

package com.meituan.epassport.core.controller.extra;

/**
 * The login mode of a screen is its account platform (see AccountParams).
 */
public class LoginModeUtils {
    public static int defaultMode() {
        return AccountParams.getPlatform();
    }

    public static boolean showInterCode(int mode) {
        return AccountParams.supportsInterCode(mode);
    }

    public static boolean skipPartType(int mode) {
        return AccountParams.skipsPartType(mode);
    }
}

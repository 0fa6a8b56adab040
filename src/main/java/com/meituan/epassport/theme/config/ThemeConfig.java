package com.meituan.epassport.theme.config;

import com.meituan.epassport.base.theme.ThemeConfig.ThemeColors;

/**
 * Colours of the older screens: their buttons take the live SDK's theme colour.
 */
public class ThemeConfig {
    public static int getButtonColor() {
        return ThemeColors.getTextColorRes();
    }
}

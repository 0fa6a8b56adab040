package com.meituan.epassport.theme;

import com.meituan.epassport.R;

/**
 * Look of the older screens, taken from the live SDK's theme (its button style and theme colour).
 */
public enum ThemeManager {
    INSTANCE;

    public static final ThemeManager theme = INSTANCE;

    public int getDialogStyle() {
        return R.style.EPassportLegacyDialog;
    }

    public int getAccentColorRes() {
        return com.meituan.epassport.base.theme.ThemeConfig.ThemeColors.getTextColorRes();
    }

    public int getButtonBackgroundRes() {
        return com.meituan.epassport.base.theme.ThemeConfig.INSTANCE.getButtonBackgroundRes();
    }

    public static class ThemeConfig {
        public static int getBackgroundColorRes() {
            return R.color.epassport_legacy_background;
        }

        public static int getBackgroundRes() {
            return R.color.epassport_legacy_background;
        }
    }
}

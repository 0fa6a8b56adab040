package com.meituan.epassport.base.theme;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportSdkManager;

/**
 * Look and options of the SDK's login screens, set by the host app.
 */
public class ThemeConfig {
    public static ButtonStyle buttonStyle;
    public static final ThemeConfig INSTANCE = new ThemeConfig();
    public static final ThemeConfig current = INSTANCE;

    public int getButtonBackgroundRes() {
        return ThemeColors.getButtonBackground();
    }

    public int getButtonTextColor() {
        return ThemeColors.getThemeColor();
    }

    /**
     * The change-password page offers the forgot-old-password way (by the bound phone).
     */
    public boolean isForgotPasswordVisible() {
        return true;
    }

    /**
     * Which login pages the login screen shows, in order.
     */
    public enum LoginType {
        ACCOUNT, MOBILE, ACCOUNT_MOBILE, MOBILE_ACCOUNT
    }

    public static class ThemeColors {
        private static final LoginType loginType = LoginType.ACCOUNT_MOBILE;
        private static boolean rememberPassword = true;
        private static boolean showRegister = true;
        private static boolean styleEnabled;
        private static String policyText;
        private static View.OnClickListener policyListener;

        public static int getButtonBackground() {
            return buttonStyle != null && buttonStyle.getBackgroundRes() != 0
                    ? buttonStyle.getBackgroundRes() : R.drawable.epassport_default_btn_bg;
        }

        public static int getCheckBoxBackground() {
            return R.drawable.epassport_checkbox_bg;
        }

        public static int getThemeColor() {
            return ContextCompat.getColor(EPassportSdkManager.getContext(), getTextColorRes());
        }

        /**
         * The find-password and rebind pages offer the way for a phone out of service (the customer
         * find-account flow).
         */
        public static boolean isPhoneInactiveVisible() {
            return true;
        }

        public static int getTextColorRes() {
            return R.color.epassport_theme_color;
        }

        public static LoginType getLoginType() {
            return loginType;
        }

        public static boolean isRememberPassword() {
            return rememberPassword;
        }

        public static boolean isShowRegister() {
            return showRegister;
        }

        public static boolean isStyleEnabled() {
            return styleEnabled;
        }

        /**
         * The agreement line the privacy views show and what a tap on it does.
         */
        public static void setPolicyText(String text, View.OnClickListener listener) {
            policyText = text;
            policyListener = listener;
        }

        public static String getPolicyText() {
            return policyText;
        }

        public static View.OnClickListener getPolicyListener() {
            return policyListener;
        }
    }
}

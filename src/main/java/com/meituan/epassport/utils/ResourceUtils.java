/*
 * Static string helpers for the older screens. Card-number grouping is done here; resource lookup
 * and the emptiness check are passed on to the shared StringUtils.
 */
package com.meituan.epassport.utils;

import android.support.annotation.StringRes;

import com.meituan.epassport.base.util.StringUtils;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The digits of a card number in groups of four: "6222021234" gives "6222 0212 34".
     */
    public static String formatBankCard(String number) {
        String digits = number.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        // A space goes before every index divisible by four except index 0, so 10 digits give
        // groups of 4, 4 and 2 with no trailing space.
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    public static String getString(@StringRes int resId) {
        return StringUtils.getStringById(resId);
    }

    public static boolean isAllNotEmpty(CharSequence... texts) {
        return StringUtils.allNonEmpty(texts);
    }
}

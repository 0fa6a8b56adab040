/*
 * String helpers for blank checks, trimming, phone formatting and resource lookup. The varargs
 * checks differ on empty input: allBlank and allNonEmpty return false for a null or empty argument
 * array, while anyBlank returns true and allNonBlank is its negation. trim backs anyBlank, and
 * formatPhone relies on anyBlank and removeWhitespace.
 */
package com.meituan.epassport.base.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Matches runs of one or more whitespace characters; compiled once and reused by
     * removeWhitespace.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    /**
     * @param strings 传入的字符串参数
     * @return 参数为null或者长度为0时返回false；
     *         任一参数非空时返回false；
     *         全部为null或空字符串时返回true。
     */
    public static boolean allBlank(CharSequence... strings) {
        if (strings == null || strings.length == 0) {
            return false;
        }
        for (CharSequence charSequence : strings) {
            if (!TextUtils.isEmpty(charSequence)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param strings 传入的字符串参数
     * @return 参数为null或者长度为0时返回false；
     *         任一参数为null或空字符串时返回false；
     *         全部非空时返回true。
     */
    public static boolean allNonEmpty(CharSequence... strings) {
        if (strings == null || strings.length == 0) {
            return false;
        }
        for (CharSequence charSequence : strings) {
            if (TextUtils.isEmpty(charSequence)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据strResId获取相应的String资源
     */
    public static String getStringById(@StringRes int strResId) {
        return EPassportSdkManager.getContext().getString(strResId);
    }


    /**
     * 与{@link #allBlank(CharSequence...)}不同，会trim之后再作判断
     * @param strings 传入的字符串参数
     * @return 参数为null或者长度为0时返回true；
     *         任一参数为null、空字符串或者全部为空白字符时返回true；
     *         否则返回false。
     */
    public static boolean anyBlank(CharSequence... strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (CharSequence charSequence : strings) {
            // The null check runs first because trim would throw on null. For example,
            // anyBlank("a", "  ") is true because the second value trims to empty.
            if (charSequence == null || TextUtils.isEmpty(trim(charSequence))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与{@link #allNonEmpty(CharSequence...)}不同，会trim之后再作判断
     * @param strings 传入的字符串参数
     * @return 参数为null或者长度为0时返回false；
     *         任一参数为null、空字符串或者全部都是空白字符时返回false；
     *         否则返回true。
     */
    public static boolean allNonBlank(CharSequence... strings) {
        return !anyBlank(strings);
    }

    /**
     * 去除字符串开头和结尾的空白字符。
     * 当字符串开头和结尾并无空白字符时，返回原有对象
     * @see String#trim()
     */
    public static CharSequence trim(CharSequence val) {
        int len = val.length();
        int st = 0;

        // Characters at or below the space code, control characters included, count as whitespace,
        // as in String.trim. For "  ab ", st stops at 2 and len at 4, giving "ab".
        while ((st < len) && (val.charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (val.charAt(len - 1) <= ' ')) {
            len--;
        }
        // Returns the same object when nothing was trimmed. An all-whitespace input ends with st
        // equal to len and yields an empty sequence.
        return ((st > 0) || (len < val.length())) ? val.subSequence(st, len) : val;
    }

    /**
     * 格式化手机号码为xxx xxxx xxxx
     * @param phone 手机号码
     */
    public static String formatPhone(String phone) {
        // anyBlank rejects null, empty and whitespace-only input, so removeWhitespace below never
        // sees null.
        if (anyBlank(phone)) {
            return "";
        }
        phone = removeWhitespace(phone);
        // Groups are 3, 4, 4 and the remainder, each separated by one space, after inner spaces
        // are stripped. "13812345678" gives "138 1234 5678", "1381234" gives "138 1234", and the
        // 13 digits "8613812345678" give "861 3812 3456 78".
        if (phone.length() <= 3) {
            return phone;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(phone.substring(0, 3));
        sb.append(" ");
        if (phone.length() <= 7) {
            sb.append(phone.substring(3));
            return sb.toString();
        }
        sb.append(phone.substring(3, 7));
        sb.append(" ");
        if (phone.length() <= 11) {
            sb.append(phone.substring(7));
            return sb.toString();
        }
        sb.append(phone.substring(7, 11));
        sb.append(" ");
        sb.append(phone.substring(11));
        return sb.toString();
    }

    public static String removeWhitespace(String str) {
        if (str != null) {
            Matcher whitespaceMatcher = WHITESPACE_PATTERN.matcher(str);
            // Null becomes an empty string rather than propagating.
            return whitespaceMatcher.replaceAll("");
        }
        return "";
    }

    public static String getString(@StringRes int strResId) {
        return getStringById(strResId);
    }
}

/*
 * Validation helpers that test whole strings against fixed patterns; null or empty input always
 * yields false.
 */
package com.meituan.epassport.base.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 常用正则校验相关类
 */
public class RegexUtils {

    /**
     * 校验隐私保护下的手机号（数字开头，由数字和*组成，至少6位）
     */
    public static boolean isMaskedNumber(String account) {
        // Pattern.matches must cover the whole input. '138****' passes, with a digit followed by
        // six digits or stars, while '1****' fails with only four characters after the first
        // digit.
        return matchesPattern("^[0-9][\\d\\*]{5,}", account);
    }

    /**
     * 校验用户名：字母数字下划线，5~20位
     */
    public static boolean isAlphanumericUsername(String authName) {
        return matchesPattern("[a-zA-Z0-9_]{5,20}", authName);
    }

    /**
     * 长度是6~16个字符，只能由字母和数字组成，且必须同时包含字母和数字。
     */
    public static boolean isValidPassword(String password) {
        // The two lookaheads reject input made only of digits or only of letters, so 'abc123'
        // passes while '123456' and 'abcdef' fail.
        return matchesPattern("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$", password);
    }

    public static boolean matchesPattern(String pattern, String input) {
        return !TextUtils.isEmpty(input) && Pattern.matches(pattern, input);
    }
}

package com.meituan.epassport.utils;

import java.util.regex.Pattern;

/**
 * A phone number as typed: 5 to 15 digits, spaces allowed between them.
 */
public class PhoneValidator {
    private static final Pattern PHONE = Pattern.compile("\\d{5,15}");

    public static boolean isValid(String phone) {
        return phone != null && PHONE.matcher(phone.replace(" ", "")).matches();
    }
}

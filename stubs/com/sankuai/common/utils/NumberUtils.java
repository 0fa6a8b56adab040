// Stand-in for the common utils' number parsing (outside code, not served by any registry).
package com.sankuai.common.utils;

public class NumberUtils {
    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}

/*
 * Holds client-side codes for empty and unparseable bodies, and shifts business codes into their
 * own range.
 */
package com.sankuai.meituan.mtmallbiz.net;

public class ResultCodes {

    public static int emptyResultCode = -5;

    public static int parseErrorCode = -7;

    // 业务码在 [-1000, 600] 范围内时偏移 10000
    public static int toServerCode(int i) {
        // Examples: 0 becomes 10000, -1000 becomes 9000, 601 stays 601.
        if (i > 600 || i < -1000) {
            return i;
        }
        return 10000 + i;
    }
}

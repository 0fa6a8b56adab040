package com.sankuai.meituan.mtmallbiz.utils;

public class TimeUtils {

    /**
     * Wall-clock time in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}

// Stand-in for the performance-metrics SDK's time helper (outside code, not served by any registry).
package com.meituan.metrics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** Today's date, yyyyMMdd. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The current time; no network time source is used. */
    public static long currentTimeMillisSNTP() {
        return System.currentTimeMillis();
    }
}

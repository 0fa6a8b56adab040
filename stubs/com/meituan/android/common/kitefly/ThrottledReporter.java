// Stand-in for the log-report SDK's throttled reporter (outside code, not served by any registry): reports at most
// maxCount entries per interval to the log-report stand-in under its tag.
package com.meituan.android.common.kitefly;

import com.meituan.android.common.report.LogReporter;

import java.util.HashMap;
import java.util.Map;

public class ThrottledReporter {
    private final String tag;
    private final int maxCount;
    private final long intervalMillis;
    private long windowStart;
    private int count;

    public ThrottledReporter(String tag, int maxCount, long intervalMillis) {
        this.tag = tag;
        this.maxCount = maxCount;
        this.intervalMillis = intervalMillis;
    }

    public void report(Throwable t) {
        report(t, new HashMap<String, String>());
    }

    public void report(Map<String, String> values) {
        report(null, values);
    }

    public synchronized void report(Throwable t, Map<String, String> values) {
        long now = System.currentTimeMillis();
        if (now - windowStart >= intervalMillis) {
            windowStart = now;
            count = 0;
        }
        if (count++ < maxCount) {
            LogReporter.report(new Log.Builder(t == null ? "" : android.util.Log.getStackTraceString(t))
                    .reportChannel("fe_perf_report").tag(tag).value(1).optional(new HashMap<String, Object>(values)).build());
        }
    }
}

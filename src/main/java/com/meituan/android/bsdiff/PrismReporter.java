/*
 * Wraps a JSON string under the "msg" key, builds a log entry on a fixed report channel with the
 * given tag and value 1, and passes it to LogReporter. Any Throwable raised while building or
 * reporting is printed rather than thrown to the caller.
 */
package com.meituan.android.bsdiff;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过 prism-report-ddd 通道上报一条消息
 */
public class PrismReporter {

    public static void report(String tag, String jsonData) {
        try {
            Log.Builder builder = new Log.Builder("");
            Map<String, Object> values = new HashMap<>();
            values.put("msg", jsonData);

            builder.reportChannel("prism-report-ddd")
                    .tag(tag)
                    .lv4LocalStatus(true)
                    .value(1L)
                    .optional(values);

            LogReporter.report(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

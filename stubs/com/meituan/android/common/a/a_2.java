// Stand-in for the log-analytics SDK's entry point (outside code, not served by any registry): events go to the
// log reporter under their type and tag.
package com.meituan.android.common.a;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;

import java.util.Map;

public class a_2 {
    public static void a(Context context, LogReporter.Environment environment) {
        LogReporter.init(context, environment);
    }

    public static void a(String type, String tag, Map<String, Object> optional) {
        LogReporter.report(new Log.Builder("").reportChannel(type).tag(tag).optional(optional).build());
    }
}

// Stand-in for the log-analytics SDK's metric query report (outside code, not served by any registry).
package com.meituan.android.common.a;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;

import java.util.HashMap;
import java.util.Map;

public class d {
    public static void a(String category, String token, String type, Double value, String details, String raw,
                         Map tags) {
        Map<String, Object> optional = new HashMap<>();
        optional.put("token", token);
        optional.put("value", value);
        if (tags != null) {
            optional.put("tags", new HashMap<Object, Object>(tags));
        }
        LogReporter.report(new Log.Builder(details == null ? "" : details).reportChannel(category).tag(type)
                .optional(optional).build());
    }
}

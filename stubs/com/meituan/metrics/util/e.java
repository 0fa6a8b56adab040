// Stand-in for the performance-metrics SDK's metric entry builder (outside code, not served by any registry).
package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

public class e {
    public static JSONObject a(String name, String value, JSONObject tags, long ts) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("metricName", name);
        entry.put("metricValue", value);
        entry.put("tags", tags);
        entry.put("ts", ts);
        return entry;
    }
}

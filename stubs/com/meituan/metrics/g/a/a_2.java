// Stand-in for the performance-metrics SDK's custom metric reporter (outside code, not served by any registry):
// a usable metric is written to JSON and reported.
package com.meituan.metrics.g.a;

import com.meituan.metrics.MetricsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public void a(com.meituan.metrics.h.b.a_2 metric) {
        if (!metric.m()) {
            return;
        }
        JSONObject report = new JSONObject();
        try {
            report.put("type", metric.getType());
            report.put("key", metric.b());
            report.put("value", metric.i());
            if (metric.e() != null) {
                report.put("details", new JSONObject(metric.e()));
            }
            metric.a(report);
        } catch (JSONException e) {
            return;
        }
        MetricsManager.getInstance().report(report);
    }
}

// Stand-in for the performance-metrics SDK's launch task recorder (outside code, not served by any registry): a
// custom launch task is reported with its time since the process started.
package com.sankuai.c.b;

import android.os.Process;
import android.os.SystemClock;

import com.meituan.metrics.MetricsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    public void a(String task) {
        JSONObject report = new JSONObject();
        try {
            report.put("type", "launch_task");
            report.put("name", task);
            report.put("duration", SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        } catch (JSONException ignored) {
        }
        MetricsManager.getInstance().report(report);
    }
}

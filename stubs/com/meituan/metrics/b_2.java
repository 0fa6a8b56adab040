// Stand-in for the performance-metrics SDK's launch trace (outside code, not served by any registry): records the
// time of each launch step from the process start; f() reports the steps, g() ends the trace without a report.
package com.meituan.metrics;

import android.os.Process;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 instance = new b_2();
    private final Map<String, Long> steps = new LinkedHashMap<>();
    private boolean ended;

    public static b_2 a() {
        return instance;
    }

    public synchronized b_2 a(String step) {
        if (!ended && !steps.containsKey(step)) {
            steps.put(step, SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        }
        return this;
    }

    public synchronized void f() {
        if (ended) {
            return;
        }
        ended = true;
        JSONObject report = new JSONObject();
        try {
            report.put("type", "launch");
            report.put("steps", new JSONObject(steps));
        } catch (JSONException ignored) {
        }
        MetricsManager.getInstance().report(report);
    }

    public synchronized void g() {
        ended = true;
    }
}

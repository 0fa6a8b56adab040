// Stand-in for the performance-metrics SDK's speed meter (outside code, not served by any registry): times named
// steps from its creation and reports them once.
package com.meituan.metrics.speedmeter;

import android.os.SystemClock;

import com.meituan.metrics.MetricsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b {
    private static final Map<String, b> meters = new ConcurrentHashMap<>();
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private final Map<String, Long> steps = new LinkedHashMap<>();
    private boolean reported;

    private b(String name) {
        this.name = name;
    }

    public static b a(String name) {
        return new b(name);
    }

    /** Creates a meter; with keep, it can be found again by name. */
    public static b a(String name, boolean keep) {
        b meter = new b(name);
        if (keep) {
            meters.put(name, meter);
        }
        return meter;
    }

    public static b c(String name) {
        return meters.get(name);
    }

    public static void d(String name) {
        meters.remove(name);
    }

    public synchronized b e(String step) {
        steps.put(step, SystemClock.elapsedRealtime() - start);
        return this;
    }

    public void c() {
        a((Map) null);
    }

    public synchronized void a(Map tags) {
        if (reported) {
            return;
        }
        reported = true;
        JSONObject report = new JSONObject();
        try {
            report.put("type", "speed");
            report.put("name", name);
            report.put("steps", new JSONObject(steps));
            if (tags != null) {
                report.put("tags", new JSONObject(tags));
            }
        } catch (JSONException ignored) {
        }
        MetricsManager.getInstance().report(report);
    }
}

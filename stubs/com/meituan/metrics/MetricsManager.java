// Stand-in for the performance-metrics SDK (outside code, not served by any registry): keeps the app and its config
// and every report (JSON) the metrics, speed meters and launch trace send, stamped with the config values.
package com.meituan.metrics;

import android.content.Context;
import android.util.Log;

import com.meituan.metrics.config.MonitorConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetricsManager {
    private static final MetricsManager instance = new MetricsManager();
    private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile Context context;
    private volatile MonitorConfig config;

    public static MetricsManager getInstance() {
        return instance;
    }

    public void init(Context context, MonitorConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public boolean isInit() {
        return config != null;
    }

    public Context getContext() {
        return context;
    }

    public MonitorConfig getConfig() {
        return config;
    }

    public void report(JSONObject report) {
        MonitorConfig c = config;
        try {
            if (c != null) {
                report.put("token", c.getToken());
                report.put("uuid", c.getUuid());
                report.put("ch", c.getChannel());
                report.put("userId", c.getUserId());
            }
            report.put("ts", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        reports.add(report);
        if (c != null && c.isDebug()) {
            Log.d("metrics", report.toString());
        }
    }

    public List<JSONObject> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}

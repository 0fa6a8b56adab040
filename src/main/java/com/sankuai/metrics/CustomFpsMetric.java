/*
 * Carries one custom FPS sample under a key and serializes it into a JSON object as two metric
 * entries, one for the average and one for the minimum.
 */
package com.sankuai.metrics;

import android.text.TextUtils;

import com.meituan.metrics.util.e;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fps指标
 */
public class CustomFpsMetric extends com.meituan.metrics.h.b.a_2 {

    private final double avgFps;
    private final double minFps;

    private final Map<String, Object> details;

    public CustomFpsMetric(String key, double avgFps, double minFps, Map<String, Object> details) {
        super("custom", key);
        this.avgFps = avgFps;
        this.minFps = minFps;
        this.details = details;
    }

    @Override
    public Map<String, Object> e() {
        return details;
    }

    @Override
    public boolean m() {
        // Returns true only when both values are positive, so a zero or negative reading fails.
        return avgFps > 0 && minFps > 0;
    }

    @Override
    public double i() {
        // Clamps the average into 0 to 60, so 75 gives 60 and -3 gives 0.
        return Math.max(0, Math.min(avgFps, 60));
    }

    @Override
    public void a(JSONObject jsonObject) throws JSONException {
        JSONArray metrics = new JSONArray();
        JSONObject tags = new JSONObject();
        // With an empty key no entries are added, but an empty "metrics" array is still written.
        if (!TextUtils.isEmpty(b())) {
            tags.put("key", b());
            metrics.put(e.a("mobile.fps.custom.avg.v2", a.format(avgFps), tags, f_3));
            metrics.put(e.a("mobile.fps.custom.min.v2", a.format(minFps), tags, f_3));
        }
        jsonObject.put("metrics", metrics);
    }

    @Override
    public int f() {
        return 60;
    }
}

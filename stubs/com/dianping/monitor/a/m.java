// Stand-in for the monitoring SDK's metric monitor (outside code, not served by any registry): gathers tags and
// metric values and sends them as one report; the gathered values are cleared after sending.
package com.dianping.monitor.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class m implements l {
    private final int appId;
    private final Context context;
    private final String unionId;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, List<Float>> values = new LinkedHashMap<>();

    public m(int appId, Context context, String unionId) {
        this.appId = appId;
        this.context = context;
        this.unionId = unionId;
    }

    @Override
    public synchronized l a(String key, String value) {
        tags.put(key, value);
        return this;
    }

    @Override
    public synchronized l a(String name, List<Float> values) {
        this.values.put(name, new ArrayList<>(values));
        return this;
    }

    @Override
    public synchronized void a() {
        if (values.isEmpty()) {
            return;
        }
        Map<String, Object> report = new HashMap<>();
        report.put("type", "metric");
        report.put("appId", appId);
        report.put("unionId", unionId);
        report.put("tags", new HashMap<>(tags));
        report.put("values", new HashMap<>(values));
        c.report(report);
        values.clear();
    }
}

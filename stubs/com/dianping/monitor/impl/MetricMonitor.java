// Stand-in for the monitoring SDK's metric monitor under its long name (outside code, not served by any registry).
package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.a.m;

import java.util.List;

public class MetricMonitor extends m {

    public MetricMonitor(int appId, Context context, String unionId) {
        super(appId, context, unionId);
    }

    public MetricMonitor addValues(String name, List<Float> values) {
        a(name, values);
        return this;
    }

    public MetricMonitor addTags(String key, String value) {
        a(key, value);
        return this;
    }

    public void send() {
        a();
    }
}

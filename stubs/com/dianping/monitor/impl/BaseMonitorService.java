// Stand-in for the monitoring SDK's service (outside code, not served by any registry): reports request records
// and page speed events (steps timed from the page's start) to the upload center.
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.SystemClock;

import com.dianping.monitor.MonitorInfo;
import com.dianping.monitor.a.c;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseMonitorService {
    private final Context context;
    private final int appId;
    private final Map<String, Long> eventStarts = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> eventSteps = new HashMap<>();

    public BaseMonitorService(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    protected abstract String getUnionid();

    public int getAppId() {
        return appId;
    }

    public void pv4(MonitorInfo info) {
        Map<String, Object> report = base("pv4");
        report.put("command", info.command);
        report.put("code", info.code);
        report.put("tunnel", info.tunnel);
        report.put("network", info.network);
        report.put("requestBytes", info.requestBytes);
        report.put("responseBytes", info.responseBytes);
        report.put("responseTime", info.responseTime);
        report.put("ip", info.ip);
        report.put("extra", info.extra);
        report.put("sampleRate", info.sampleRate);
        c.report(report);
    }

    public synchronized void startEvent(String page) {
        startEvent(page, SystemClock.elapsedRealtime());
    }

    public synchronized void startEvent(String page, long startTime) {
        eventStarts.put(page, startTime);
        eventSteps.put(page, new LinkedHashMap<Integer, Integer>());
    }

    public synchronized void addEvent(String page, int step) {
        Long start = eventStarts.get(page);
        addEvent(page, step, start == null ? 0 : (int) (SystemClock.elapsedRealtime() - start));
    }

    public synchronized void addEvent(String page, int step, int duration) {
        Map<Integer, Integer> steps = eventSteps.get(page);
        if (steps == null) {
            steps = new LinkedHashMap<>();
            eventSteps.put(page, steps);
        }
        steps.put(step, duration);
    }

    public synchronized void sendEvent(String page) {
        Map<Integer, Integer> steps = eventSteps.remove(page);
        eventStarts.remove(page);
        if (steps == null) {
            return;
        }
        Map<String, Object> report = base("speed");
        report.put("page", page);
        report.put("steps", steps);
        c.report(report);
    }

    private Map<String, Object> base(String type) {
        Map<String, Object> report = new HashMap<>();
        report.put("type", type);
        report.put("appId", appId);
        report.put("unionId", getUnionid());
        return report;
    }
}

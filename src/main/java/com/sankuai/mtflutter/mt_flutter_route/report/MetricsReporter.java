/*
 * Turns a MetricsData into one m object. buildCommonParams passes app, OS and device fields from
 * RouteReporter plus the data's tags, then report passes each metric list and makes the closing
 * no-argument m.a() call. When the data holds no metrics, that call and the logging are skipped.
 * When the route config's isTranslucent is true, every metric and tag is also written to the debug
 * log.
 */
package com.sankuai.mtflutter.mt_flutter_route.report;

import android.text.TextUtils;

import com.dianping.monitor.a.m;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;
import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.metrics.MetricsData;

import java.util.List;
import java.util.Map;

public class MetricsReporter {

    public static MetricsReporter instance;

    private MetricsReporter() {

    }

    public synchronized static MetricsReporter getInstance() {
        if (instance == null) {
            synchronized (MetricsReporter.class){
                instance = new MetricsReporter();
            }
        }
        return instance;
    }


    public m buildCommonParams(Map<String, String> tags) {
        m m =
                new m(RouteReporter.getAppVersionCode(), RouteReporter.getContext(), RouteReporter.getChannel());
        m.a("appVersion", RouteReporter.getAppVersion());
        m.a("platform", RouteReporter.getOsName());
        m.a("osVersion", RouteReporter.getOsVersion());
        m.a("deviceBrand", RouteReporter.getDeviceBrand());
        m.a("deviceModel", RouteReporter.getDeviceModel());

        // Each of these three values is passed only when it is non-empty, so its key is absent
        // rather than blank.
        String flutterVersion = RouteReporter.getAppId();
        if (!TextUtils.isEmpty(flutterVersion)) {
            m.a("flutterVersion",flutterVersion);
        }

        String moduleVersion = RouteReporter.getBundleId();
        if (!TextUtils.isEmpty(moduleVersion)) {
            m.a("moduleVersion", moduleVersion);
        }

        String moduleName = RouteReporter.getAppName();
        if (!TextUtils.isEmpty(moduleName)) {
            m.a("moduleName", moduleName);
        }
        if (tags.size() > 0) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                // Tags with null or empty values are skipped. tags is read without a null check,
                // so callers must pass a map.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    m.a(entry.getKey(), entry.getValue());
                }
            }
        }

        return m;
    }

    public void report(MetricsData data) {
        m m = buildCommonParams(data.getTags());

        Map<String, List<Float>> metrics = data.getMetrics();
        if (metrics != null && metrics.size() > 0) {
            for (Map.Entry<String, List<Float>> entry : metrics.entrySet()) {
                m.a(entry.getKey(), entry.getValue());
            }
            // Called once, after every metric entry has been passed.
            m.a();

            // Logging happens only after the m.a() call and only when this config flag is set.
            if (FlutterRouteManager.getInstance().getConfig().isTranslucent()) {
                for (Map.Entry<String, List<Float>> entry : metrics.entrySet()) {
                    RouteLog.logDebugWithTag("MTFlutterMonitor", "report: " + entry.getKey() + " = " + entry.getValue());
                }
                for (Map.Entry<String, String> entry : data.getTags().entrySet()) {
                    RouteLog.logDebugWithTag("MTFlutterMonitor", "tag: " + entry.getKey() + " = " + entry.getValue());
                }
            }

        }
    }
}

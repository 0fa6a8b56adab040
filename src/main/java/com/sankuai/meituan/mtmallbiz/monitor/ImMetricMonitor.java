/*
 * Wraps the metric reporter m as one shared instance that tags each metric with build and device
 * details. It also tags whether a name is reported for the first time in this process. Callers get
 * the instance through getInstance, which sets the debug, brand, manufacturer and SDK tags again
 * on every call. The overridden a(name, values) adds the is_first tag before passing the call on
 * to m.
 */
package com.sankuai.meituan.mtmallbiz.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.monitor.a.l;
import com.dianping.monitor.a.m;
import com.meituan.android.aurora.g;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IM的metric监控
 */
public class ImMetricMonitor extends m {

    /**
     * Names already passed to a(name, values) in this process. The set is never cleared, so
     * is_first is yes only on a name's first call.
     */
    private Set<String> reportedNames = new HashSet<>();

    private ImMetricMonitor(int appId, Context context, String sessionId) {
        super(appId, context, sessionId);
        com.dianping.monitor.a.a_2.DEBUG = !AppEnv.AppVersion.isRelease();
    }

    /**
     * Holder idiom: the instance is built when getInstance first reads it, using app id 363, the
     * context from g.b() and the current session id.
     */
    private static class MetricMonitorHolder {
        @SuppressLint("StaticFieldLeak")
        private static ImMetricMonitor instance = new ImMetricMonitor(363, g.b(), AppEnv.DeviceInfo.getSessionId());
    }

    static ImMetricMonitor getInstance() {
        ImMetricMonitor metricMonitorHolder = MetricMonitorHolder.instance;
        // The tags are set on every call, so each report made after getInstance carries them.
        // debug is 1 for non-release builds and 0 otherwise.
        metricMonitorHolder.a("debug", String.valueOf(!AppEnv.AppVersion.isRelease() ? 1 : 0));
        metricMonitorHolder.a("brand", Build.BRAND.toLowerCase());
        metricMonitorHolder.a("manufacturer", Build.MANUFACTURER.toLowerCase());
        metricMonitorHolder.a("sysVersionCode", String.valueOf(Build.VERSION.SDK_INT));
        return metricMonitorHolder;
    }

    @Override
    public l a(String name, List<Float> values) {
        // A null or empty name skips the is_first tag and is not recorded. Example: the first call
        // with a name tags yes, and the second call with that name tags no.
        if (!TextUtils.isEmpty(name)) {
            String isFirst = TagValue.yes.name();
            if (reportedNames.contains(name)) {
                isFirst = TagValue.no.name();
            }
            a(TagKey.is_first.name(), isFirst);
            Logger.info("ImMetricMonitorService", name + " is first report " + isFirst);
            reportedNames.add(name);
        }

        return super.a(name, values);
    }
}

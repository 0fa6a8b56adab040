// Stand-in for the monitoring SDK's upload center (outside code, not served by any registry): keeps every report
// sent by the monitors, in order, and writes it to logcat.
package com.dianping.monitor.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class c {
    private static final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static volatile boolean debug;

    public static void a(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void report(Map<String, Object> report) {
        reports.add(report);
        if (debug || a_2.DEBUG) {
            Log.d("monitor", String.valueOf(report));
        }
    }

    public static List<Map<String, Object>> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}

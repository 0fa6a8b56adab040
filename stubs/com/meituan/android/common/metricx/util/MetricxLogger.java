// Stand-in for the monitoring SDK's internal logger (outside code, not served by any registry): writes to logcat.
package com.meituan.android.common.metricx.util;

import android.util.Log;

public class MetricxLogger {
    private static final MetricxLogger instance = new MetricxLogger();

    public static MetricxLogger getInstance() {
        return instance;
    }

    public void error(String tag, Throwable t) {
        Log.e("metricx", tag, t);
    }
}

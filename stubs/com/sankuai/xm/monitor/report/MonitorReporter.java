// Stand-in for the IM SDK's exception monitor (outside code, not served by any registry).
package com.sankuai.xm.monitor.report;

import android.util.Log;

public class MonitorReporter {
    public static void reportException(String module, String where, Throwable error) {
        Log.e(module, where, error);
    }
}

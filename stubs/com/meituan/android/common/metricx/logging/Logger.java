// Stand-in for the monitoring SDK's debug logger (outside code, not served by any registry): writes its arguments
// to logcat, separated by spaces.
package com.meituan.android.common.metricx.logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(Object... parts) {
        Log.d("metricx", TextUtils.join(" ", Arrays.asList(parts)));
    }
}

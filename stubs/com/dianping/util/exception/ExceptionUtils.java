// Stand-in for the shared exception helper (outside code, not served by any registry).
package com.dianping.util.exception;

import android.util.Log;

public class ExceptionUtils {
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}

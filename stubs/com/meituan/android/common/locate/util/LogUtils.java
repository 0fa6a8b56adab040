// Stand-in for the location SDK's log helpers (outside code, not served by any registry): writes to logcat.
package com.meituan.android.common.locate.util;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.d("locate", message);
    }

    public static void logException(Class<?> source, Throwable t) {
        Log.w("locate", source.getSimpleName(), t);
    }
}

/*
 * Info messages always go to logcat; debug messages only while the volatile debugEnabled flag is
 * on, which any thread may flip.
 */
package com.meituan.epassport.base.util;

import android.util.Log;

public final class Logger {
    public static volatile boolean debugEnabled;

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }
}

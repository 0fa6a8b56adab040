/*
 * Thin wrappers over Android's Log at error and info level; isEnabled returns true, so every
 * message is written.
 */
package com.meituan.qcs.r.dart_exception_hint.util;

import android.util.Log;

public class Logger {
    public static void logError(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    private static boolean isEnabled() {
        return true;
    }
}

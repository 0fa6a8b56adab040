/*
 * Writes messages to the Android log under one fixed tag, at error or debug level.
 */
package com.meituan.android.risk.mapi.common.log;

import android.util.Log;

public class RiskLogger {

    public static void log(String tag, String message, boolean isError) {
        if (isError) {
            Log.e("RiskMapi", tag + ": " + message);
        } else {
            Log.d("RiskMapi", tag + ": " + message);
        }
    }
}

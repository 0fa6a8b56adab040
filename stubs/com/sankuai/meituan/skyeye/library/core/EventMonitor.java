// Stand-in for the skyeye business-event monitor (outside code, not served by any registry): writes each event
// with its business, event name, code and details to logcat.
package com.sankuai.meituan.skyeye.library.core;

import android.util.Log;

import java.util.Map;

public class EventMonitor {
    private static final String TAG = "skyeye";

    public static void report(String biz, String event, String code, Map<String, Object> details) {
        Log.i(TAG, biz + "/" + event + " " + code + (details == null ? "" : " " + details));
    }
}

/*
 * Static logging helpers that check FlutterRouteManager's current config on every call and write
 * to Logcat only when its isTranslucent() returns true. Messages and errors use
 * RouteLogConfig.tag, while logDebugWithTag takes its own tag.
 */
package com.sankuai.mtflutter.mt_flutter_route.util;

import android.util.Log;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;

public class RouteLog {

    public static void logDebug(String msg) {
        if (FlutterRouteManager.getInstance().getConfig().isTranslucent()) {
            Log.d(RouteLogConfig.tag, msg);
        }
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (FlutterRouteManager.getInstance().getConfig().isTranslucent()) {
            Log.d(tag, msg);
        }
    }

    public static void logError(Throwable e) {
        if (FlutterRouteManager.getInstance().getConfig().isTranslucent()) {
            Log.e(RouteLogConfig.tag, e.getMessage(), e);
        }
    }
}

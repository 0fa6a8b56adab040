/*
 * Holds the shared log tag that RouteLog passes to Log.
 */
package com.sankuai.mtflutter.mt_flutter_route.util;

public final class RouteLogConfig {

    public static boolean enabled = true;
    public static String tag = "MTFlutterRoute";
}

// Stand-in for the map SDK's log (outside code, not served by any registry): writes to logcat.
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.util.Log;

public class MapLog {
    public static void debug(String message) {
        Log.d("mapsdk", message);
    }
}

// Stand-in for the location SDK's debug log (outside code, not served by any registry): writes to logcat.
package com.meituan.android.common.locate.gears;

import android.util.Log;

public class DebugLog {
    public static void log(String message) {
        Log.d("locate", message);
    }
}

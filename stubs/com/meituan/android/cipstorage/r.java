// Stand-in for the storage SDK's default logger (outside code, not served by any registry): writes to logcat.
package com.meituan.android.cipstorage;

import android.util.Log;

public class r {
    public void a(String message) {
        Log.d("cips", message);
    }

    static void log(f env, String message) {
        if (env != null && env.debug && env.logger != null) {
            env.logger.a(message);
        }
    }
}

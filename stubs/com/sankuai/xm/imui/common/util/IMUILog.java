// Stand-in for the IM SDK's UI log (outside code, not served by any registry).
package com.sankuai.xm.imui.common.util;

import android.util.Log;

public class IMUILog {
    public static void d(String message) {
        Log.d("imui", message);
    }

    public static void e(Throwable error) {
        Log.e("imui", "error", error);
    }
}

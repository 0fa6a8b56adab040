// Stand-in for the IM SDK's UI error log (outside code, not served by any registry).
package com.sankuai.xm.imui.common.log;

import android.util.Log;

public class IMUILog {
    public static void error(Throwable error, String format, Object... args) {
        Log.e("imui", String.format(format, args), error);
    }

    public static void error(Throwable error) {
        Log.e("imui", "error", error);
    }
}

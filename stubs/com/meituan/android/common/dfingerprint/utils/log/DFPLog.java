// Stand-in for the device-fingerprint SDK's logger (outside code, not served by any registry): writes to logcat.
package com.meituan.android.common.dfingerprint.utils.log;

import android.util.Log;

public class DFPLog {
    public static void error(Throwable t) {
        Log.e("DFP", Log.getStackTraceString(t));
    }
}

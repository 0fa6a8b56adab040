// Stand-in for the performance-metrics SDK's device helper (outside code, not served by any registry).
package com.meituan.metrics.util;

import android.content.Context;

public class DeviceUtil {
    public static d.a_2 getDeviceLevel(Context context) {
        return d.a(context);
    }
}

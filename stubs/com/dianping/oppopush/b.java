// Stand-in for the push SDK's OPPO channel (outside code, not served by any registry).
package com.dianping.oppopush;

import android.os.Build;
import android.util.Log;

import com.dianping.base.push.pushservice.PushChannel;

public class b extends PushChannel {
    private final String appKey;
    private final String appSecret;

    public b(String appKey, String appSecret) {
        super("oppo");
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Asks the OPPO push service for the notification permission; only OPPO devices have one. */
    public static void b() {
        if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.i("dppush", "oppo notification permission requested");
        }
    }
}

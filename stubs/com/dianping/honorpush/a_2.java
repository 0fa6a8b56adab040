// Stand-in for the push SDK's Honor channel (outside code, not served by any registry).
package com.dianping.honorpush;

import android.content.Context;
import android.os.Build;

import com.dianping.base.push.pushservice.PushChannel;
import com.dianping.base.push.pushservice.g;

public class a_2 extends PushChannel {
    public a_2() {
        super("honor");
    }

    /** True on an Honor device. */
    public static boolean e(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Renews the token from a screen when this device uses the Honor channel. */
    public static void d(Context context) {
        if (e(context) && g.e(context) != null) {
            g.a(context);
        }
    }
}

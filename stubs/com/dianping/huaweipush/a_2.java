// Stand-in for the push SDK's Huawei channel (outside code, not served by any registry).
package com.dianping.huaweipush;

import android.content.Context;

import com.dianping.base.push.pushservice.PushChannel;
import com.dianping.base.push.pushservice.g;

public class a_2 extends PushChannel {
    /** Set on Honor devices, where the Honor channel serves instead. */
    public static boolean a;

    public a_2() {
        super("huawei");
    }

    @Override
    public boolean isSupported(Context context) {
        return !a && super.isSupported(context);
    }

    /** Renews the token from a screen when this device uses the Huawei channel. */
    public static void d(Context context) {
        if (new a_2().isSupported(context) && g.e(context) != null) {
            g.a(context);
        }
    }
}

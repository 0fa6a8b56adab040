// Stand-in for the NV network SDK's global settings (outside code, not served by any registry): keeps whether it was
// initialised; the switches the app sets change nothing here.
package com.dianping.nvnetwork;

import android.content.Context;

public class NVGlobal {
    private static Context context;

    public interface b {
        String unionid();
    }

    public static void init(Context ctx, int id, b provider) {
        context = ctx.getApplicationContext();
    }

    public static boolean isInit() {
        return context != null;
    }

    public static void disableWns(boolean disable) {
    }

    public static void setDebug(boolean on) {
    }

    public static void setDebug(boolean on, boolean logOn) {
    }

    public static void setBackgroundMode(boolean isBackground) {
    }

    public static void setMultiProcessSupport(boolean support) {
    }
}

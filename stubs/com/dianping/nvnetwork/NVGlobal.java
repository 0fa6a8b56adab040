// Stand-in for the NV network SDK's global settings (outside code, not served by any registry).
package com.dianping.nvnetwork;

import android.content.Context;

public class NVGlobal {
    private static Context context;
    private static int appId;
    private static b unionidProvider;
    private static boolean debug;
    private static boolean background;
    private static boolean wnsDisabled;
    private static boolean multiProcess;

    public interface b {
        String unionid();
    }

    public static void init(Context ctx, int id, b provider) {
        context = ctx.getApplicationContext();
        appId = id;
        unionidProvider = provider;
    }

    public static boolean isInit() {
        return context != null;
    }

    public static int appId() {
        return appId;
    }

    public static String unionid() {
        return unionidProvider == null ? null : unionidProvider.unionid();
    }

    public static void disableWns(boolean disable) {
        wnsDisabled = disable;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setDebug(boolean on, boolean logOn) {
        debug = on;
    }

    public static void setBackgroundMode(boolean isBackground) {
        background = isBackground;
    }

    public static void setMultiProcessSupport(boolean support) {
        multiProcess = support;
    }
}

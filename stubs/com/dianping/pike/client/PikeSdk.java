// Stand-in for the long-connection SDK's global set-up (outside code, not served by any registry).
package com.dianping.pike.client;

import android.content.Context;

public class PikeSdk {
    static boolean beta;
    static boolean debug;
    static int appId;
    static Context appContext;
    static UuidProvider uuidProvider;

    public interface UuidProvider {
        String getUuid(Context context);
    }

    public static void setBeta(boolean isBeta) {
        beta = isBeta;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context, int id, UuidProvider provider) {
        appContext = context.getApplicationContext();
        appId = id;
        uuidProvider = provider;
    }
}

// Stand-in for the web container SDK's app configuration (outside code, not served by any registry).
package com.sankuai.meituan.android.knb;

import android.content.Context;

public class KNBConfig {
    private static String appId;
    private static Context context;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

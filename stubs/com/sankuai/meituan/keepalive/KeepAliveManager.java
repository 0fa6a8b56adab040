// Stand-in for the keep-alive SDK's manager (outside code, not served by any registry): keeps the app context and
// config the SDK's helpers read their settings with, and records the init time.
package com.sankuai.meituan.keepalive;

import android.content.Context;

public class KeepAliveManager {
    private static final KeepAliveManager instance = new KeepAliveManager();
    private volatile Context context;
    private volatile KeepAliveConfig config;

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public void init(Context ctx, KeepAliveConfig keepAliveConfig) {
        context = ctx.getApplicationContext();
        config = keepAliveConfig;
        context.getSharedPreferences(config.getSpName(), Context.MODE_PRIVATE).edit()
                .putLong("action_init_time", System.currentTimeMillis()).apply();
    }

    public Context getContext() {
        return context;
    }

    public KeepAliveConfig getConfig() {
        return config;
    }
}

// Stand-in for the keep-alive SDK's helpers (outside code, not served by any registry): settings are read from the
// SharedPreferences file named by the SDK's config.
package com.sankuai.meituan.keepalive;

import android.content.Context;
import android.util.Log;

public class KeepAliveUtils {
    /** The app's name, put before each notification channel's title. */
    public static String getChannelNamePrefix() {
        Context context = KeepAliveManager.getInstance().getContext();
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static boolean isPollingEnabled() {
        KeepAliveManager manager = KeepAliveManager.getInstance();
        Context context = manager.getContext();
        return context != null && context.getSharedPreferences(manager.getConfig().getSpName(), Context.MODE_PRIVATE)
                .getBoolean("polling_enabled", true);
    }

    public static void logException(Throwable t) {
        Log.w("KeepAlive", t);
    }
}

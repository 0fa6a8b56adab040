// Stand-in for the keep-alive SDK's auto-start helper (outside code, not served by any registry): a stock system has
// no auto-start switch, so the state is the one last recorded, on by default.
package com.sankuai.meituan.keepalive;

import android.content.Context;

public class PowerHelper {
    public static void updateAutoStart(Context context, boolean enabled) {
        context.getSharedPreferences("keepalive_power", Context.MODE_PRIVATE).edit().putBoolean("auto_start", enabled).apply();
    }

    public static boolean isAutoStartEnabled(Context context) {
        return context.getSharedPreferences("keepalive_power", Context.MODE_PRIVATE).getBoolean("auto_start", true);
    }
}

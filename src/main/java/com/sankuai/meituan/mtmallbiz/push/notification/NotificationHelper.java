package com.sankuai.meituan.mtmallbiz.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.meituan.android.aurora.g;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the app's notification switches and opens the system notification settings.
 */
public class NotificationHelper {

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(g.b()).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings page; false when no settings screen can be started.
     */
    public static boolean openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.info("NotificationHelper", "openNotificationSetting: " + e.getMessage());
            return false;
        }
    }

    /**
     * Channel id to whether the channel may show notifications; empty below API 26.
     */
    public static Map<String, Boolean> getChannelSwitches(Context context) {
        Map<String, Boolean> switches = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                switches.put(channel.getId(), channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
            }
        }
        return switches;
    }
}

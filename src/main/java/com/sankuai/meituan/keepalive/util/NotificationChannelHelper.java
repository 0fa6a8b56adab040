/*
 * Creates one of four fixed notification channels on API 26 and later, choosing sound, vibration,
 * lights and importance by the requested id. createChannel looks up the NotificationManager and
 * delegates to createChannelFor. That method does nothing when the manager is null, below API 26,
 * or when a channel with the id already exists. Any exception from the lookup or the creation is
 * logged, not thrown. Every channel title starts with KeepAliveUtils.getChannelNamePrefix().
 */
package com.sankuai.meituan.keepalive.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.sankuai.meituan.keepalive.KeepAliveUtils;

public class NotificationChannelHelper {

    public interface VibrationConfig {
        /**
         * Alternating off and on durations in milliseconds: no initial wait, then one second of
         * vibration.
         */
        long[] vibrationPattern = new long[]{0, 1000};
    }

    @TargetApi(26)
    public static void createChannel(Context context, String notificationChannelId) {
        createChannelFor(context, (NotificationManager) context.getSystemService("notification"), notificationChannelId);
    }

    public static void createChannelFor(Context context, NotificationManager notificationManager, String notificationChannelId) {
        if (notificationManager == null) {
            return;
        }
        try {
            // An existing channel with this id is never recreated, so the settings below apply
            // only on first creation.
            if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(notificationChannelId) == null) {
                NotificationChannel channel;
                String channelTitle;
                switch (notificationChannelId){
                    case "wm_notification_sound":
                        channelTitle = KeepAliveUtils.getChannelNamePrefix() + context.getString(com.sankuai.meituan.mtmallbiz.R.string.wm_notification_channel_sound);
                        channel = new NotificationChannel("wm_notification_sound", channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.setLightColor(Color.GREEN);
                        break;
                    case "wm_notification_vibrate":
                        channelTitle = KeepAliveUtils.getChannelNamePrefix() + context.getString(com.sankuai.meituan.mtmallbiz.R.string.wm_notification_channel_vibrate);
                        channel = new NotificationChannel("wm_notification_vibrate", channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.setLightColor(Color.GREEN);
                        channel.enableVibration(true);
                        channel.setVibrationPattern(VibrationConfig.vibrationPattern);
                        // The vibrate channel is silent: its sound is cleared with a null URI and
                        // null attributes.
                        channel.setSound(null, null);
                        break;
                    // The poll channel's title is the prefix alone, with no localized suffix.
                    case "wm_notification_poll":
                        channelTitle = KeepAliveUtils.getChannelNamePrefix();
                        channel = new NotificationChannel("wm_notification_poll", channelTitle, NotificationManager.IMPORTANCE_MIN);
                        channel.setSound(null, null);
                        break;
                    // Any unrecognized id creates the channel with id wm_notification_normal, not
                    // the requested id. The existence check above keeps looking up the requested
                    // id, so this branch is reached on every call with that id.
                    default:
                        channelTitle = KeepAliveUtils.getChannelNamePrefix() + context.getString(com.sankuai.meituan.mtmallbiz.R.string.wm_notification_channel_normal);
                        channel = new NotificationChannel("wm_notification_normal", channelTitle, NotificationManager.IMPORTANCE_MIN);
                        channel.setSound(null, null);
                        break;
                }
                notificationManager.createNotificationChannel(channel);
            }
        }catch (Exception e){
            KeepAliveUtils.logException(e);
        }
    }
}

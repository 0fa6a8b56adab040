package com.sankuai.meituan.mtmallbiz.push.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sankuai.meituan.mtmallbiz.push.notification.NotificationHelper;
import com.sankuai.meituan.mtmallbiz.push.notification.ThhNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes the app's notification channels for monitoring reports.
 */
public class PushChannels {

    /**
     * One map per channel: id, importance (the ThhNotification level name when it is one of them)
     * and whether it plays a sound.
     */
    public static List<Map<String, String>> getChannelInfos(Context context) {
        List<Map<String, String>> infos = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return infos;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            Map<String, String> info = new HashMap<>();
            info.put("channelId", channel.getId());
            info.put("importance", importanceName(channel.getImportance()));
            info.put("sound", channel.getSound() != null ? "1" : "0");
            infos.add(info);
        }
        return infos;
    }

    public static boolean isNotificationEnabled() {
        return NotificationHelper.isNotificationEnabled();
    }

    /**
     * Tags for a notification report: its source, the app switch and the switch of the IM
     * message channel ("msg").
     */
    public static Map<String, String> getReportTags(Context context, String source) {
        Map<String, String> tags = new HashMap<>();
        tags.put("source", source);
        tags.put("notification", isNotificationEnabled() ? "1" : "0");
        Boolean msgChannel = NotificationHelper.getChannelSwitches(context).get("msg");
        tags.put("msgChannel", msgChannel == null || msgChannel ? "1" : "0");
        return tags;
    }

    private static String importanceName(int importance) {
        for (ThhNotification.Importance level : ThhNotification.Importance.values()) {
            if (level.getImportance() == importance) {
                return level.name();
            }
        }
        return String.valueOf(importance);
    }
}

// Stand-in for the push SDK's notification poster (outside code, not served by any registry): turns a push
// message into a real Android notification on the channel its category names, opening its url when tapped.
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

public class j {
    private final Context context;

    private j(Context context) {
        this.context = context.getApplicationContext();
    }

    public static j a(Context context) {
        return new j(context);
    }

    public void a(JSONObject message) {
        i config = g.config;
        if (config != null && config.k() != null && config.k().a(message)) {
            return;
        }
        String title = message.optString("title");
        if (TextUtils.isEmpty(title) && config != null) {
            title = config.d();
        }
        String url = message.optString("url");
        if (TextUtils.isEmpty(url) && config != null) {
            url = config.e();
        }
        JSONObject channelInfo = message.optJSONObject("channelInfo");
        String channelId = channelInfo != null ? channelInfo.optString("category", "default") : "default";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
        }
        int id = message.optString("pushmsgid", String.valueOf(System.currentTimeMillis())).hashCode();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context))
                .setContentTitle(title)
                .setContentText(message.optString("content"))
                .setContentIntent(pending)
                .setAutoCancel(true);
        if (config != null) {
            builder.setSmallIcon(config.h()).setColor(context.getResources().getColor(config.i(), null));
            if (config.b(context) != null) {
                builder = config.b(context).a(builder);
            }
        }
        manager.notify(id, builder.build());
    }
}

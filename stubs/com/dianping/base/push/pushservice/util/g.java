// Stand-in for the push SDK's service helper (outside code, not served by any registry): starts services by
// intent, in the foreground when background starts are refused, and keeps such services in the foreground.
package com.dianping.base.push.pushservice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class g {
    private static final String EXTRA_FOREGROUND = "dppush_foreground";

    public static void a(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent.putExtra(EXTRA_FOREGROUND, true));
            }
        }
    }

    public static void a(Service service) {
    }

    public static void a(Service service, Intent intent) {
        if (Build.VERSION.SDK_INT < 26 || intent == null || !intent.getBooleanExtra(EXTRA_FOREGROUND, false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("push_service", "push", NotificationManager.IMPORTANCE_MIN));
        Notification notification = new Notification.Builder(service, "push_service")
                .setSmallIcon(service.getApplicationInfo().icon).build();
        service.startForeground(service.getClass().getName().hashCode(), notification);
    }

    public static void b(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}

package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;

/**
 * Keeps the launcher badge at the IM unread count: every session update records the count and
 * sends the launcher badge broadcast for the app's launcher activity.
 */
public class BadgeTask extends u {

    public BadgeTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        IMManager.getInstance().registerSessionChangeListener((unreadCount, sessions, drafts) -> {
            ImReportManager.getInstance().setUnreadCount(unreadCount);
            if (launcher != null) {
                app.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                        .putExtra("badge_count", unreadCount)
                        .putExtra("badge_count_package_name", launcher.getPackageName())
                        .putExtra("badge_count_class_name", launcher.getClassName()));
            }
        });
    }
}

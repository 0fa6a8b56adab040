package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;

/**
 * Registers the app's activity lifecycle callbacks: the activity stack and the foreground monitor.
 */
public class ActivityCallbackTask extends u {

    public ActivityCallbackTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        ActivityStackManager.getInstance().registerLifecycle(app);
        app.registerActivityLifecycleCallbacks(AppStatusMonitor.getInstance());
    }
}

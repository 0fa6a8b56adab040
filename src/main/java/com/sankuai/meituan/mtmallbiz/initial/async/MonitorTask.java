/*
 * Task whose a(Application) override passes the application to init on the shared
 * ProcessAliveMonitor instance; it holds no state itself.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.monitor.ProcessAliveMonitor;

public class MonitorTask extends u {

    public MonitorTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 进程拉活监控
        ProcessAliveMonitor.getInstance().init(app);
    }
}

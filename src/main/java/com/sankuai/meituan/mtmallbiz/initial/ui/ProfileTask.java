/*
 * Opens the "Application.onCreate" trace in PerformanceMonitor during startup, so secondary
 * processes of the app start no trace at all.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;

public class ProfileTask extends u {

    public ProfileTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 启动测速的第一步：只在主进程记录，后续步骤由首页获得焦点时上报
        if (ProcessUtils.isMainProcess(app)) {
            PerformanceMonitor.getInstance().startTrace("Application.onCreate");
        }
    }
}

/*
 * Starts PageTracker with the Application at startup; a(app) makes no other call.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.metricx.page.PageTracker;

public class MetricxInitTask extends u {

    public MetricxInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 记录页面轨迹，异常上报时带上最近访问的页面
        PageTracker.getInstance().init(app);
    }
}

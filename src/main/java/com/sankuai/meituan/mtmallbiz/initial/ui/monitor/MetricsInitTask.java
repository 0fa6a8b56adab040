/*
 * Initializes MetricsManager with a MonitorConfig whose getters read the package name, session id,
 * channel, user id and build type at call time, then turns on PerformanceMonitor's debug mode
 * outside release builds.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.config.MonitorConfig;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

public class MetricsInitTask extends u {

    public MetricsInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 性能监控初始化；uuid 与用户在每次上报时读取
        MetricsManager.getInstance().init(app, new MonitorConfig() {
            @Override
            public String getToken() {
                // The token is the package name of the running app.
                return app.getPackageName();
            }

            @Override
            public String getUuid() {
                return AppEnv.DeviceInfo.getSessionId();
            }

            @Override
            public String getChannel() {
                return AppEnv.AppVersion.getChannelCode();
            }

            @Override
            public String getUserId() {
                // This is read at call time, so a call made after a later sign-in returns the new
                // user id.
                return UserCenter2.getInstance().getUserIdText();
            }

            @Override
            public boolean isDebug() {
                // Uses the same switch as the PerformanceMonitor debug flag below: on in every
                // build that is not release.
                return !AppEnv.AppVersion.isRelease();
            }
        });
        // 非正式包打印启动各阶段耗时
        PerformanceMonitor.getInstance().setDebug(!AppEnv.AppVersion.isRelease());
    }
}

/*
 * Registers a LogReporter.Environment at startup whose three getters read AppEnv each time they
 * are called, so values set later in startup still reach the reports.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.report.LogReporter;
import com.sankuai.meituan.mtmallbiz.AppEnv;

public class AnalyticsInitTask extends u {

    public AnalyticsInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 日志上报初始化；uuid 每次上报时读取，UuidInitializer 之后才有值
        com.meituan.android.common.a.a_2.a(app, new LogReporter.Environment() {
            @Override
            public String getUuid() {
                return AppEnv.DeviceInfo.getSessionId();
            }

            @Override
            public String getAppVersion() {
                // The version name and channel code are the same values that HornConfigTask and
                // CrashReportInitTask send.
                return AppEnv.AppVersion.getVersionName();
            }

            @Override
            public String getChannel() {
                return AppEnv.AppVersion.getChannelCode();
            }
        });
    }
}

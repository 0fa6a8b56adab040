/*
 * Starts CrashReporter with a tag map of the app version name, build tag, channel code and Android
 * release string, which go with crash reports.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;
import android.os.Build;

import com.meituan.android.aurora.u;
import com.meituan.android.common.crashreporter.CrashReporter;
import com.sankuai.meituan.mtmallbiz.AppEnv;

import java.util.HashMap;
import java.util.Map;

public class CrashReportInitTask extends u {

    public CrashReportInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 崩溃采集，崩溃信息带上版本与渠道
        Map<String, Object> tags = new HashMap<>();
        tags.put("appVersion", AppEnv.AppVersion.getVersionName());
        tags.put("buildTag", AppEnv.DeviceInfo.buildTag);
        tags.put("channel", AppEnv.AppVersion.getChannelCode());
        // Build.VERSION.RELEASE is the user-visible version string, such as "13", not the API
        // level.
        tags.put("osVersion", Build.VERSION.RELEASE);
        CrashReporter.init(app, tags);
    }
}

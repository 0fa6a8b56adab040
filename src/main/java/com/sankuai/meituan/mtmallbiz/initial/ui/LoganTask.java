/*
 * Starts Logan, with debug on outside release builds, and writes one launch line carrying the
 * version name and the build tag.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.dianping.networklog.Logan;
import com.sankuai.meituan.mtmallbiz.AppEnv;

public class LoganTask extends u {

    public LoganTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        Logan.init(app, !AppEnv.AppVersion.isRelease());
        Logan.w("launch: version=" + AppEnv.AppVersion.getVersionName() + ", build=" + AppEnv.DeviceInfo.buildTag, 2);
    }
}

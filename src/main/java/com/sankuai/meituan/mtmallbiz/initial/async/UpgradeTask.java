/*
 * Task whose a(Application) override passes the application and AppEnv's version code to
 * com.meituan.android.upgrade.e.a().a.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.AppEnv;

public class UpgradeTask extends u {

    public UpgradeTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        com.meituan.android.upgrade.e.a().a(app, AppEnv.AppVersion.getVersionCode());
    }
}

/*
 * Builds one EPassportConfig from AppEnv, hands it to EPassportSdkManager.install, and then
 * applies the ePassport environment stored in DevConfig, in that order.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.epassport.base.EPassportConfig;
import com.meituan.epassport.base.EPassportSdkManager;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;

/**
 * Installs the sign-in SDK and points it at the environment chosen on the dev screen.
 */
public class EPassportTask extends u {

    public EPassportTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // The debug switch follows AppEnv.AppVersion.isDebug(), and yodaUuid is the device uuid
        // read through this Application.
        EPassportSdkManager.install(app, new EPassportConfig.Builder()
                .debug(AppEnv.AppVersion.isDebug())
                .yodaUuid(AppEnv.DeviceInfo.getUuid(app))
                .build());
        // This runs after install, so the environment is applied to the SDK that was just set up.
        EPassportSdkManager.setEnv(DevConfig.getInstance().getEPassportEnv());
    }
}

package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.dev.DevToolsInstaller;
import com.sankuai.meituan.switchtestenv.TestEnvRegistry;

public class DebugToolsTask extends u {

    public DebugToolsTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // The environment, swim lane, mock and test environment saved on the dev screen apply from
        // the next start.
        TestEnvRegistry.init(app);
        DevConfig devConfig = DevConfig.getInstance();
        AppEnv.NetworkConfig.setThreadCount(devConfig.getNetworkEnv());
        AppEnv.NetworkConfig.setRetryCount(devConfig.getEPassportEnv());
        AppEnv.NetworkConfig.setSampleRate(devConfig.getYodaEnv());
        AppEnv.NetworkConfig.setExtraInfo(devConfig.getSwimLane());
        if (devConfig.isAppMockOn()) {
            AppEnv.NetworkConfig.setMockEnabled(true);
            AppEnv.NetworkConfig.setMockBaseUrl(devConfig.getAppMockUrl());
        }

        // The floating entry to the dev screen only in debug and staging builds.
        if (!AppEnv.AppVersion.isRelease()) {
            DevToolsInstaller.install(app);
        }
    }
}

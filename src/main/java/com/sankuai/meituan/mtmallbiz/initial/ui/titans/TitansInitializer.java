/*
 * A startup stage that sets up the web container once with this app's pieces: the scheme
 * whitelist, default settings, the JavaScript bridge and the environment. Release builds register
 * as "mtmallbiz_android" and others as "mtmallbiz_android_test", and debug mode follows the debug
 * flag. It then sets the config app id to the build tag, initializes the config, and installs a
 * Titans service manager whose cookie service is null.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.app.Application;

import com.meituan.android.aurora.g;
import com.meituan.android.aurora.u;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.titans.adapter.base.TitansServiceManager;
import com.sankuai.titans.protocol.services.ICookieService;
import com.sankuai.titans.protocol.utils.ServiceManagerUtil;

public class TitansInitializer extends u {
    public TitansInitializer(String stageName) {
        super(stageName);
    }

    @Override
    public void a(Application application) {
        // 初始化titans
        KNBWebManager.enableDebugMode(AppEnv.AppVersion.isDebug());
        KNBWebManager.init(application, new SchemeWhiteList(), new DefaultSettingImpl(), new JsBridgePerformer(application),
                AppEnv.AppVersion.isRelease() ? "mtmallbiz_android" : "mtmallbiz_android_test",
                363,
                new KNBEnvironment());
        KNBConfig.setAppId(AppEnv.DeviceInfo.buildTag);
        KNBConfig.init(g.b());
        ServiceManagerUtil.setTitansService(new TitansServiceManager(application, AppEnv.AppVersion.isDebug()) {
            @Override
            public ICookieService getCookieService() {
                return null;
            }
        });
    }
}

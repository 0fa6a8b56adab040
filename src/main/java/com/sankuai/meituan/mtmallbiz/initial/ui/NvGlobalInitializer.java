/*
 * Sets up NVGlobal in this order: Wns disabled, global init with a device-id supplier, debug mode
 * chosen by build type, and background mode tied to app foreground and background changes.
 * Multi-process support is switched on last.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;

/**
 * NvGlobal 初始化
 **/
public class NvGlobalInitializer extends u {

    public NvGlobalInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        // 禁用Wns
        NVGlobal.disableWns(true);
        // The supplier reads AppEnv.DeviceInfo each time it is asked. So it returns whatever
        // OneIdInitializer has stored by then, not a value captured at init.
        NVGlobal.init(application, 363, new NVGlobal.b() {
            @Override
            public String unionid() {
                return AppEnv.DeviceInfo.getDeviceId();
            }
        });
        // Release builds call the one-flag form with false. Every other build calls the
        // two-argument form with both flags true.
        if (AppEnv.AppVersion.isRelease()) {
            NVGlobal.setDebug(false);
        } else {
            NVGlobal.setDebug(true, true);
        }

        // 切换后台与前台
        AppStatusMonitor.getInstance().addListener(new AppStatusMonitor.StatusListener() {
            @Override
            public void onForeground() {
                NVGlobal.setBackgroundMode(false);
            }

            @Override
            public void onBackground() {
                NVGlobal.setBackgroundMode(true);
            }
        });

        // 开启多进程支持
        NVGlobal.setMultiProcessSupport(true);
    }
}

/*
 * Configures the privacy library in five steps. It passes a provider for session id, icon and app
 * tag, and forwards app foreground and background changes. It then fills device info, starts the
 * location component, and installs three fixed global switches.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.a_2;
import com.meituan.android.aurora.u;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.privacy.impl.a.e;
import com.meituan.android.privacy.impl.d;
import com.meituan.android.privacy.interfaces.y;
import com.meituan.android.privacy.locate.f;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;

/**
 * 隐私库初始化
 **/
public class PrivacyInitializer extends u {

    public PrivacyInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        // 权限管控初始化
        d.a(application, new y() {
            @Override
            public String d() {
                // The session id is the one UuidInitializer writes into AppEnv. It is read on each
                // call, so a UUID that arrives later is picked up.
                return AppEnv.DeviceInfo.getSessionId();
            }

            @Override
            public int a() {
                return R.mipmap.ic_launcher;
            }

            @Override
            public String c() {
                // The fixed tag "mtmallbiz" is returned on every call.
                return "mtmallbiz";
            }
        });

        // 获取前后台通知
        application.registerActivityLifecycleCallbacks(new a_2() {
            // The a_2 instance is registered as activity lifecycle callbacks. Foreground and
            // background are forwarded to a_2.a() and a_2.b() in the privacy impl package.
            @Override
            public void onForeground() {
                // 切换前台
                com.meituan.android.privacy.impl.a_2.a();
            }

            @Override
            public void onBackground() {
                // 切换后台
                com.meituan.android.privacy.impl.a_2.b();
            }
        });

        // 设备信息初始化
        AppUtil.initDeviceInfo(application.getApplicationContext());

        // 定位服务初始化
        f.a().a(application);

        // 其他全局开关设置
        com.meituan.android.privacy.impl.a.d.a(new e() {
            // The values are constants, true, true and false, so changing a switch means editing
            // this code.
            @Override
            public boolean a() {
                return true;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public boolean c() {
                return false;
            }
        });
    }
}

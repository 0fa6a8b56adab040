/*
 * Registers vendor push channels plus one more channel, chooses the beta environment by build
 * type, and configures the push service with PushServiceConfig and an app key. It then asks g.b
 * whether unified push is on. Only when it is does the method track foreground state for IM
 * messages and listen for push connection status broadcasts, which it forwards to
 * PushConnectionMonitor.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dianping.base.push.pushservice.g;
import com.dianping.oppopush.b;
import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.im.listener.IMReceiveMessageListener;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;
import com.sankuai.meituan.mtmallbiz.push.PushConnectionMonitor;
import com.sankuai.meituan.mtmallbiz.push.PushServiceConfig;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

/**
 * 推送初始化
 **/
public class PushInitializer extends u {

    public PushInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 注册厂商推送通道
        try {
            g.a(new com.dianping.xiaomipush.a_2("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY"));
            g.a(new com.dianping.honorpush.a_2());
            g.a(new com.dianping.huaweipush.a_2());
            g.a(new b("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET"));
            g.a(new com.dianping.vivopush.a_2());
            com.dianping.huaweipush.a_2.a = com.dianping.honorpush.a_2.e(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so this channel is registered even if a vendor registration
        // threw.
        g.a(new com.dianping.i.a_2());

        Logger.log("PushTokenReceiver", "setBetaEnv:: release: " + AppEnv.AppVersion.isRelease());
        // The flag is the inverse of isRelease, so the beta environment is on for every
        // non-release build. The log line above records the same flag.
        g.a(app, !AppEnv.AppVersion.isRelease());

        g.a(true);

        String deviceAppKey = "123456"; // 设备推送appkey
        g.a(app, new PushServiceConfig(app), deviceAppKey);

        g.a(app);

        boolean regUnifiedPush = g.b(app);

        // When g.b returns false, neither the foreground listener nor the status receiver is
        // installed.
        if (!regUnifiedPush) {
            return;
        }

        AppStatusMonitor.getInstance().addListener(new AppStatusMonitor.StatusListener() {
            @Override
            public void onForeground() {
                IMReceiveMessageListener.getInstance().setAppForeground(true);
            }

            @Override
            public void onBackground() {
                IMReceiveMessageListener.getInstance().setAppForeground(false);
            }
        });

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The action check calls
        // equals on the literal, so a null action is simply ignored.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dianping.dpmtpush.RECEIVE_STATUS".equals(intent.getAction())) {
                    // A broadcast without a "status" extra is reported as 1.
                    int status = intent.getIntExtra("status", 1);
                    PushConnectionMonitor.getInstance().onPushConnectStatusChanged2(status);
                }
            }
        }, new IntentFilter("com.dianping.dpmtpush.RECEIVE_STATUS"), Context.RECEIVER_NOT_EXPORTED);
    }
}

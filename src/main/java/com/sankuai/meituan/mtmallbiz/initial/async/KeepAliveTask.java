/*
 * Task whose a(Application) override initializes KeepAliveManager with the config name
 * "mtmallbiz_keepalive" and then initializes the keep-alive logger with the same application.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.keepalive.KeepAliveConfig;
import com.sankuai.meituan.keepalive.KeepAliveManager;
import com.sankuai.meituan.keepalive.log.KeepAliveLogger;

public class KeepAliveTask extends u {

    public KeepAliveTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        KeepAliveManager.getInstance().init(app, new KeepAliveConfig("mtmallbiz_keepalive"));
        KeepAliveLogger.initSdk(app);
    }
}

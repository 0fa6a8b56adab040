/*
 * Task whose a(Application) override passes the application to init on the shared LiveCoreConfig
 * instance; it holds no state itself.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtlive.core.LiveCoreConfig;

public class MtLiveTask extends u {

    public MtLiveTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 直播/播放器配置，随远程配置更新
        LiveCoreConfig.getInstance().init(app);
    }
}

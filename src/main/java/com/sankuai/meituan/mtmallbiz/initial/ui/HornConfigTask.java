/*
 * Initializes Horn with four common parameters (version name, channel code, build tag and
 * platform) and a debug switch that is on in every build that is not release.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.horn.Horn;
import com.sankuai.meituan.mtmallbiz.AppEnv;

import java.util.HashMap;
import java.util.Map;

public class HornConfigTask extends u {

    public HornConfigTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 远程配置初始化，公共参数随每次拉取配置上报
        Map<String, Object> params = new HashMap<>();
        params.put("appVersion", AppEnv.AppVersion.getVersionName());
        params.put("channel", AppEnv.AppVersion.getChannelCode());
        // appId carries AppEnv.DeviceInfo.buildTag, not a separate id.
        params.put("appId", AppEnv.DeviceInfo.buildTag);
        params.put("platform", "android");
        Horn.init(app, !AppEnv.AppVersion.isRelease(), params);
    }
}

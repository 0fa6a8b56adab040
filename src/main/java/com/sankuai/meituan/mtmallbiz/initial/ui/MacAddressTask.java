/*
 * Reads the Wi-Fi MAC through AppUtil once during startup and logs only whether the value came
 * back empty.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

public class MacAddressTask extends u {

    public MacAddressTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 启动时读取一次 Mac 地址并缓存，之后（如 KNB 环境）直接取缓存
        String mac = AppUtil.getWifiMac(app);
        // Only the emptiness goes to the log, never the address itself.
        Logger.info("MacAddressTask", "mac cached, empty: " + mac.isEmpty());
    }
}

/*
 * Task whose a(Application) override passes the application to NetworkUtils.startListening; it
 * holds no state itself and returns at once.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.common.utils.NetworkUtils;

public class NetworkInfoTask extends u {

    public NetworkInfoTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 监听网络变化，保持当前网络类型
        NetworkUtils.startListening(app);
    }
}

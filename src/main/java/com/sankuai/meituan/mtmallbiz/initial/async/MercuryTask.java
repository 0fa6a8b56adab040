/*
 * Task whose a(Application) override hands the application to DDLoaderManager.init and does
 * nothing else.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.met.mercury.load.core.DDLoaderManager;

public class MercuryTask extends u {

    public MercuryTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 动态资源下载库初始化
        DDLoaderManager.init(app);
    }
}

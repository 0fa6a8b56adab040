/*
 * Task whose a(Application) override calls init on the shared CipStorageManager instance; the
 * application itself is not passed on.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;

public class CacheInitTask extends u {

    public CacheInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 存储库初始化，并建好默认存储
        CipStorageManager.getInstance().init();
    }
}

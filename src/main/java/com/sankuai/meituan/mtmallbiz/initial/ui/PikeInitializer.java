/*
 * Starts the Pike connection monitor singleton with the Application; all further behaviour lives
 * in PikeConnectionMonitor.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;

/**
 * Pike 初始化
 **/
public class PikeInitializer extends u {

    public PikeInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        PikeConnectionMonitor.getInstance().init(app);
    }
}

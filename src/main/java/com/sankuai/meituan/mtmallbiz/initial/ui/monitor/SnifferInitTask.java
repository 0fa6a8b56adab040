/*
 * Initializes the Sniffer singleton, then sets its debug flag, which is true in every build that
 * is not release.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.meituan.mtmallbiz.AppEnv;

public class SnifferInitTask extends u {

    public SnifferInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        Sniffer.getInstance().init(app);
        // This is set after init, on the same instance that init was given.
        Sniffer.getInstance().setDebug(!AppEnv.AppVersion.isRelease());
    }
}

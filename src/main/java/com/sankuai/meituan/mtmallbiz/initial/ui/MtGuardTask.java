/*
 * Initializes MTGuard with the Application during startup; a(app) does nothing else.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.mtguard.MTGuard;

public class MtGuardTask extends u {

    public MtGuardTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        MTGuard.init(app);
    }
}

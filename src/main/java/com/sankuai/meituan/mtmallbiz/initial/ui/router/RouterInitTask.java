package com.sankuai.meituan.mtmallbiz.initial.ui.router;

import android.app.Application;

import com.meituan.android.aurora.u;

public class RouterInitTask extends u {

    public RouterInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

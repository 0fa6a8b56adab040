package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;

public class MonitorTask extends u {

    public MonitorTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

package com.sankuai.meituan.mtmallbiz.initial.ui.monitor;

import android.app.Application;

import com.meituan.android.aurora.u;

public class MetricsInitTask extends u {

    public MetricsInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

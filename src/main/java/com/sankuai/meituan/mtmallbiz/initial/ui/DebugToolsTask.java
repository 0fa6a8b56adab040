package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;

public class DebugToolsTask extends u {

    public DebugToolsTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

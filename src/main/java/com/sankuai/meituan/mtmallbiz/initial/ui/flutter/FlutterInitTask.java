package com.sankuai.meituan.mtmallbiz.initial.ui.flutter;

import android.app.Application;

import com.meituan.android.aurora.u;

public class FlutterInitTask extends u {

    public FlutterInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

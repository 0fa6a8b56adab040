package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;

public class ZxingTask extends u {

    public ZxingTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

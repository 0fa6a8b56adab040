package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;

public class ProfileTask extends u {

    public ProfileTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

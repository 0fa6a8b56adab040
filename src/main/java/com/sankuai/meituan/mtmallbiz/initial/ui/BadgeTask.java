package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;

public class BadgeTask extends u {

    public BadgeTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

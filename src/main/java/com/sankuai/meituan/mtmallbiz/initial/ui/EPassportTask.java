package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;

public class EPassportTask extends u {

    public EPassportTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

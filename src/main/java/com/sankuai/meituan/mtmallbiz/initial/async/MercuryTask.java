package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;

public class MercuryTask extends u {

    public MercuryTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
    }
}

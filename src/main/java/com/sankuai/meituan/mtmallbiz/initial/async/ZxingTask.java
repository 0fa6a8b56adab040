package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.google.zxing.client.android.m;
import com.google.zxing.client.android.q;
import com.meituan.android.aurora.u;

public class ZxingTask extends u {

    public ZxingTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // Reads the scanner's switch and loads its native decoders ahead of the first scan, the way
        // the capture screen does when it opens.
        q.a(app);
        m.c = q.a();
        if (m.d && m.c && m.b()) {
            m.d = false;
            m.a(app);
            m.d = true;
        }
    }
}

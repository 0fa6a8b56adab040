// Stand-in for the privacy SDK's location service (outside code, not served by any registry): keeps the app once
// started.
package com.meituan.android.privacy.locate;

import android.content.Context;

public class f {
    private static final f instance = new f();
    private volatile Context context;

    public static f a() {
        return instance;
    }

    public void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public boolean isStarted() {
        return context != null;
    }
}

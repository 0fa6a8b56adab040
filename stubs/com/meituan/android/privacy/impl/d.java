// Stand-in for the privacy SDK's initializer (outside code, not served by any registry): keeps the app and its
// environment for the permission checks.
package com.meituan.android.privacy.impl;

import android.content.Context;

import com.meituan.android.privacy.interfaces.y;

public class d {
    private static volatile Context context;
    private static volatile y environment;

    public static void a(Context ctx, y env) {
        context = ctx.getApplicationContext();
        environment = env;
    }

    public static Context getContext() {
        return context;
    }

    public static y getEnvironment() {
        return environment;
    }
}

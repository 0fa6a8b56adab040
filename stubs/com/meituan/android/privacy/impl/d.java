// Stand-in for the privacy SDK's initializer (outside code, not served by any registry): keeps the app and its
// environment for the permission checks, and reports each check's result to the monitor.
package com.meituan.android.privacy.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.android.privacy.impl.a.e;
import com.meituan.android.privacy.interfaces.monitor.PermissionResult;
import com.meituan.android.privacy.interfaces.monitor.PrivacyCallback;
import com.meituan.android.privacy.interfaces.monitor.PrivacyCallbackHolder;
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

    /**
     * Checks a permission asked for under a caller's token: 0 allowed, -2 no token, -11 asked in the
     * background while the switches do not allow it, -1 the app does not hold it.
     */
    public static int check(Context caller, String permission, String token) {
        e switches = com.meituan.android.privacy.impl.a.d.a();
        int code;
        if (TextUtils.isEmpty(token)) {
            code = -2;
        } else if (!a_2.isForeground() && (switches == null || !switches.c())) {
            code = -11;
        } else if (caller.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            code = -1;
        } else {
            code = 0;
        }
        PrivacyCallback callback = PrivacyCallbackHolder.callback;
        if (callback != null) {
            callback.onResult(new PermissionResult(permission, token, code));
        }
        return code;
    }
}

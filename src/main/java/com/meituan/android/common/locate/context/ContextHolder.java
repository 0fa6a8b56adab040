/*
 * Keeps one Context in a static field so static code such as AppInfo.getPackageName can reach it;
 * it is null until setContext runs.
 */
package com.meituan.android.common.locate.context;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}

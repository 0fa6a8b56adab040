/*
 * Holds the first non-null context passed in and ignores later ones. getAppContext returns null
 * until one is set.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.content.Context;

public class AppContextHolder {
    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        if (context == null) return;
        if (appContext != null) return;//if is already set, ignore;
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}

/*
 * Exposes an application Context held in a static volatile field, so reads see the latest written
 * value across threads.
 */
package com.meituan.android.context;

import android.content.Context;

public class AppContextHolder {

    private static volatile Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }
}

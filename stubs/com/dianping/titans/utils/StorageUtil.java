// Stand-in for the web container SDK's shared key-value storage (outside code, not served by any registry).
package com.dianping.titans.utils;

import android.content.Context;

public class StorageUtil {
    private static final String PREFS = "titans_shared_storage";

    public static String getSharedValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}

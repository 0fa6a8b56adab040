package com.meituan.epassport.utils;

import android.app.Activity;

public class ActivityUtils {
    /**
     * A missing, finishing or destroyed activity counts as finished.
     */
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package com.meituan.epassport.base.util;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * True when there is no activity to show anything on: null, finishing or destroyed.
     */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

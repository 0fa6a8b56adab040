package com.meituan.epassport.base.helper;

import android.support.v4.app.Fragment;

public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    /**
     * Whether a screen can still take a result: a fragment while it is added, anything else while
     * it is there.
     */
    public static boolean isAlive(Object screen) {
        if (screen instanceof Fragment) {
            Fragment fragment = (Fragment) screen;
            return fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null;
        }
        return screen != null;
    }
}

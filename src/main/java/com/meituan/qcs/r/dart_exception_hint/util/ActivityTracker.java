/*
 * Keeps weak references to activities in creation order through lifecycle callbacks, so the hint
 * banner can find a top activity without holding any activity alive. An entry is added when an
 * activity is created. It is removed when that activity is destroyed, and entries whose reference
 * was already cleared are removed on any destroy.
 */
package com.meituan.qcs.r.dart_exception_hint.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The holder class delays creation until getInstance is first called, and class loading makes
     * that creation happen once.
     */
    private static class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LinkedList<WeakReference<Activity>> activityRefs = new LinkedList<>();

    @Nullable
    public Activity getTopActivity() {
        Activity top = null;
        WeakReference<Activity> acRef = activityRefs.peekLast();
        if (acRef != null) {
            top = acRef.get();
        }
        return top;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only creation is tracked, so activities created before registration are never listed.
        activityRefs.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 预留
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 预留
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 预留
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 预留
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // 预留
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
             iterator.hasNext(); ) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity_ = null;
            if (ref != null) {
                activity_ = ref.get();
            }
            // Also drops entries whose activity was already collected. For example, destroying C
            // turns [A, B(cleared), C] into [A].
            if (activity_ == null
                    || activity_ == activity) {
                iterator.remove();
            }
        }
    }
}

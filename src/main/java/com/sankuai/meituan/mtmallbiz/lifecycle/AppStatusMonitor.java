/*
 * Derives whether the app is in the foreground from activity lifecycle callbacks and notifies
 * listeners when that state changes. A resume sets foreground at once and cancels any pending
 * background check. A stop of the most recently resumed activity schedules a background
 * notification 300 ms later on the main looper. Listeners are called only when the state actually
 * flips.
 */
package com.sankuai.meituan.mtmallbiz.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.mtmallbiz.base.ActivityLifecycleAdapter;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class AppStatusMonitor extends ActivityLifecycleAdapter {
    /**
     * Status Listener.
     */
    public interface StatusListener {
        /**
         * Foreground callback.
         */
        void onForeground();

        /**
         * Background callback.
         */
        void onBackground();
    }

    /**
     * Singleton Holder.
     */
    private static class SingletonHolder {
        private static final AppStatusMonitor INSTANCE = new AppStatusMonitor();
    }

    /**
     * Guarded by its own monitor. Dispatch iterates a copy, so a listener may add listeners during
     * a callback without a ConcurrentModificationException.
     */
    private final Set<StatusListener> listeners = new HashSet<>();
    /**
     * This starts false, so the first resume always notifies onForeground.
     */
    private boolean foreground = false;
    private int resumedActivityHash = 0;
    /**
     * Held weakly so the pending runnable does not keep a stopped activity from being collected.
     */
    private WeakReference<Activity> stoppedActivity = new WeakReference<>(null);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchForeground(stoppedActivity.get(), false);
        }
    };

    private AppStatusMonitor() {
    }

    /**
     * Obtain singleton.
     */
    public static AppStatusMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Add a listener.
     */
    public void addListener(StatusListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Foreground/background change.
     */
    @SuppressLint("LogUsage")
    private void dispatchForeground(Activity activity, boolean foreground) {
        // Unchanged states are ignored, so repeated resumes while already in the foreground notify
        // nothing.
        if (foreground != this.foreground) {
            this.foreground = foreground;
            Set<StatusListener> snapshot;
            synchronized (listeners) {
                snapshot = new HashSet<>(listeners);
            }
            if (foreground) {
                Logger.debug("AppStatusLifecycle", "setForeground notify");
                for (StatusListener listener : snapshot) {
                    listener.onForeground();
                }
            } else {
                Logger.debug("AppStatusLifecycle", "setBackground notify");
                for (StatusListener listener : snapshot) {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.removeCallbacks(backgroundRunnable);
        resumedActivityHash = activity.hashCode();
        dispatchForeground(activity, true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a stop of the last resumed activity counts. When A starts B, B resumes before A
        // stops, so A's hash no longer matches and nothing is scheduled. Pressing home stops the
        // resumed activity itself.
        if (isSameActivity(activity.hashCode())) {
            // If any activity resumes within the 300 ms, onActivityResumed removes the runnable,
            // so a brief stop followed by a resume does not report background.
            stoppedActivity = new WeakReference<>(activity);

            //Delay 300.
            handler.postDelayed(backgroundRunnable, 300);
        }
    }

    public boolean isSameActivity(int actHash) {
        return actHash == resumedActivityHash;
    }
}

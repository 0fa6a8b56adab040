/*
 * Tracks whether the app has any started activity and sends foreground and background changes to
 * registered listeners. register installs activity lifecycle callbacks once. The first counted
 * start calls notifyForeground, and the stop that brings the count to zero calls
 * notifyPostBackground. Each notifier sets the shared static flag, calls the UI-queue listeners
 * inline, then submits one executor task that calls the async-queue listeners. The add methods
 * choose a queue by whether the listener implements the UI subinterface. When asked, they call
 * dispatch so a late listener gets the event that matches the current state right away.
 */
package com.meituan.android.common.locate.bus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.common.locate.gears.DebugLog;
import com.sankuai.meituan.mapfoundation.thread.ThreadFactoryHelper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventBus {

    /**
     * Foreground listeners of this type go to the UI queue and run inline in the lifecycle
     * callback; other foreground listeners go to the async queue and run on the executor.
     */
    public interface UiForegroundListener extends ForegroundListener {

    }

    public interface ForegroundListener {

        void onForeground();
    }

    /**
     * Post listeners of this type go to the UI queue and run inline in the lifecycle callback;
     * other post listeners run on the executor.
     */
    public interface PostUiListener extends PostListener {

    }

    public interface PostListener {

        void onPost();
    }

    /**
     * Static and volatile, so dispatch and isForeground on any thread read the latest value. It
     * starts false, so before the first counted start the app counts as background.
     */
    private static volatile boolean foreground = false;

    private final ConcurrentLinkedQueue<PostListener> asyncPostQueue;
    private final ConcurrentLinkedQueue<PostListener> uiPostQueue;

    private final ConcurrentLinkedQueue<ForegroundListener> asyncForegroundQueue;
    private final ConcurrentLinkedQueue<ForegroundListener> uiForegroundQueue;

    /**
     * Plain int, changed only inside the lifecycle callbacks, which Android delivers on the main
     * thread.
     */
    private int startedCount = 0;
    /**
     * Records which starts were counted, so a stop can be matched to its start. Weak keys let a
     * recorded activity be collected without being removed here.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Makes register install its callbacks at most once.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    private final Executor executor;
    public EventBus() {
        asyncPostQueue = new ConcurrentLinkedQueue<>();
        uiPostQueue = new ConcurrentLinkedQueue<>();

        asyncForegroundQueue = new ConcurrentLinkedQueue<>();
        uiForegroundQueue = new ConcurrentLinkedQueue<>();

        executor = ThreadFactoryHelper.createExecutor("Locate-AppBus");
    }

    public static EventBus getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so the singleton is
     * created lazily and only once.
     */
    private static class Holder {
        static EventBus INSTANCE = new EventBus();
    }

    /**
     * Delivers only the event that fits the current state: onPost only while in background, and
     * onForeground only while in foreground. It runs on the caller's thread, even for async-queue
     * listeners. Throwables are logged and swallowed.
     */
    private void dispatch(Object listener) {
        try {
            if (listener instanceof PostListener && !foreground) {
                ((PostListener) listener).onPost();
            }

            if (listener instanceof ForegroundListener && foreground) {
                ((ForegroundListener) listener).onForeground();
            }
        } catch (Throwable t) {
            DebugLog.log("LocateBus " + t.getLocalizedMessage());
        }
    }

    @MainThread
    private void notifyPostBackground() {
        // The flag is set before any callback runs, so listeners that call isForeground already
        // see the new state.
        foreground = false;
        // Each call has its own try block, so one failing listener does not stop the rest.
        for (final PostListener listener : uiPostQueue) {
            try {
                listener.onPost();
            } catch (Throwable t) {
                DebugLog.log("LocateBus notifyPostUIBg failed: " + t.getMessage());
            }
        }
        // The async listeners run later, and the flag is not re-checked. If a start has happened
        // in between, they still get onPost.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("LocateBus notifyPostAsyncBg");
                for (final PostListener listener : asyncPostQueue) {
                    try {
                        listener.onPost();
                    } catch (Throwable t) {
                        DebugLog.log("LocateBus notifyPostAsyncBg failed: " + t.getMessage());
                    }
                }
            }
        });
    }

    @MainThread
    private void notifyForeground() {
        // The flag is set first so that listeners, and any later dispatch, see the foreground
        // state.
        foreground = true;
        for (final ForegroundListener listener : uiForegroundQueue) {
            try {
                listener.onForeground();
            } catch (Throwable t) {
                DebugLog.log("LocateBus notifyUIForeground failed: " + t.getMessage());
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("LocateBus notifyAsyncForeground");
                for (final ForegroundListener listener : asyncForegroundQueue) {
                    try {
                        listener.onForeground();
                    } catch (Throwable t) {
                        DebugLog.log("LocateBus notifyAsyncForeground failed: " + t.getMessage());
                    }
                }
            }
        });
    }

    @AnyThread
    public void register(@NonNull Application application) {
        // Any later call returns without registering, even when it passes a different Application.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Example: A starts and the count becomes 1, so foreground is notified. B starts
                // and the count becomes 2, with no event. A stops and the count becomes 1. B stops
                // and the count becomes 0, so background is notified.
                startedActivities.add(activity);
                startedCount++;
                if (startedCount == 1) {
                    notifyForeground();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // A stop with no counted start, such as an activity started before register, is
                // ignored so it cannot lower the count.
                if (!startedActivities.remove(activity)) {
                    return;
                }
                startedCount--;
                // Clamped so that the count cannot go negative.
                if (startedCount <= 0) {
                    startedCount = 0;
                    notifyPostBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Uses the same type test as addPostListener, so the listener is removed from the queue it was
     * added to.
     */
    public void removePostListener(@NonNull PostListener listener) {
        ConcurrentLinkedQueue<PostListener> queue = listener instanceof PostUiListener ? uiPostQueue : asyncPostQueue;
        queue.remove(listener);
    }

    /**
     * With callbackInstant, onPost fires at once only if the app is currently in background. The
     * listener is queued before that call, so the call cannot make it miss a later event.
     */
    @AnyThread
    public void addPostListener(@NonNull PostListener listener, boolean callbackInstant) {
        ConcurrentLinkedQueue<PostListener> queue = listener instanceof PostUiListener ? uiPostQueue : asyncPostQueue;
        queue.add(listener);
        if (callbackInstant) {
            dispatch(listener);
        }
    }

    /**
     * Defaults callbackInstant to true, so a listener added while in foreground gets onForeground
     * right away.
     */
    public void addForegroundListener(@NonNull ForegroundListener listener) {
        addForegroundListener(listener, true);
    }

    public void addForegroundListener(@NonNull ForegroundListener listener, boolean callbackInstant) {
        ConcurrentLinkedQueue<ForegroundListener> queue = listener instanceof UiForegroundListener ? uiForegroundQueue : asyncForegroundQueue;
        queue.add(listener);
        if (callbackInstant) {
            dispatch(listener);
        }
    }

    public void removeForegroundListener(@NonNull ForegroundListener listener) {
        ConcurrentLinkedQueue<ForegroundListener> queue = listener instanceof UiForegroundListener ? uiForegroundQueue : asyncForegroundQueue;
        queue.remove(listener);
    }

    /**
     * Returns false until the first counted activity start after register.
     */
    public boolean isForeground() {
        return foreground;
    }
}

/*
 * Process-wide singleton that, once init attaches it to the Application, receives every activity
 * lifecycle callback, keeps started activities in most-recent-first order, and recomputes a
 * foreground or background state on each start and stop. Foreground means the process importance
 * is FOREGROUND or VISIBLE and the screen is not locked, and AppStateListeners hear only actual
 * changes. Listener lists are copied under a lock and called outside it. The nested
 * LifecycleFragment forwards its own lifecycle events, with its host activity, to registered
 * LifecycleCallbacks.
 */
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.sankuai.xm.base.util.AppUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LifecycleService implements Application.ActivityLifecycleCallbacks {
    private Application application;
    private final List<AppStateListener> appStateListeners = new ArrayList<>();
    // 0 = not yet known, 1 = foreground, 2 = background
    private int appState = 0;
    /**
     * Index 0 is the most recently started or resumed activity, and entries leave on stop, so it
     * holds only started activities. It is unsynchronized and changed only from lifecycle
     * callbacks, which Android runs on the main thread.
     */
    private List<Activity> activityStack = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that thread-safe without a lock.
     */
    private static final class SingletonHolder {
        private static final LifecycleService INSTANCE = new LifecycleService();
    }

    private LifecycleService() {
    }

    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        // If the context's application context is not an Application, nothing is registered and
        // getApplication stays null.
        if (applicationContext instanceof Application) {
            this.application = (Application) applicationContext;
            this.application.registerActivityLifecycleCallbacks(this);

            long t1 = System.currentTimeMillis();
            // Sets the starting state without notifying listeners, so leaving 0 is silent; for
            // example an app in the foreground at init moves from 0 to 1 here, and the next
            // notification comes only when a stop makes it 2.
            updateAppStateIfNeeded();
            LogUtil.log("LifecycleService", "updateAppStateIfNeed:: time cost %s", System.currentTimeMillis() - t1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.log("LifecycleService", "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.log("LifecycleService", "onActivityStarted");
        notifyAppStateChanged();
        // Pushes the activity to the front; the matching remove happens in onActivityStopped.
        activityStack.add(0, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.log("LifecycleService", "onActivityResumed");
        // Moves the activity to the front only if it is not already there; remove then insert
        // keeps a single entry, so [B, A] with A resuming becomes [A, B].
        if (!activityStack.isEmpty() && activityStack.get(0) == activity) {

        } else {
            activityStack.remove(activity);
            activityStack.add(0, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.log("LifecycleService", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.log("LifecycleService", "onActivityStopped");
        notifyAppStateChanged();
        activityStack.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.log("LifecycleService", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.log("LifecycleService", "onActivityDestroyed");
    }

    public Application getApplication() {
        return this.application;
    }

    private void notifyAppStateChanged() {
        if (updateAppStateIfNeeded()) {
            notifyListeners(appState);
        }
    }

    /**
     * Copying under the lock means listeners run without it held, so a listener that changes the
     * list during dispatch causes no ConcurrentModificationException and other threads are not
     * blocked while listeners run; such changes apply from the next notification.
     */
    private void notifyListeners(int newState) {
        List<AppStateListener> listenerSnapshot;
        synchronized (this) {
            listenerSnapshot = new ArrayList<>(appStateListeners);
        }
        for (AppStateListener listener : listenerSnapshot) {
            listener.onAppStateChanged(newState);
        }
    }

    private boolean updateAppStateIfNeeded() {
        // For example, importance VISIBLE with the screen unlocked gives 1, while FOREGROUND with
        // the screen locked gives 2; the method returns true only when this differs from the
        // stored state.
        int newState = isAppInForeground() ? 1 : 2;
        if (newState == appState) {
            return false;
        }
        LogUtil.log("LifecycleService", "updateAppStateIfNeed:: appState changed: from %s to %s", appState, newState);
        appState = newState;
        return true;
    }

    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's own current importance; no list of processes is queried.
        ActivityManager.getMyMemoryState(info);
        return (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                && !AppUtils.isScreenLocked(this.getApplication());
    }

    public static LifecycleService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Forwards each of its lifecycle callbacks, passing getActivity(), to every non-null
     * LifecycleCallback in listeners, iterating over a copy taken under the fragment's own lock.
     */
    public static class LifecycleFragment extends Fragment {

        private final ArrayList<LifecycleCallback> listeners = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onCreate(getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onStart(getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onResume(getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onPause() {
            super.onPause();

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onPause(getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onStop() {
            super.onStop();

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onStop(getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            dispatchCallbacks(new CollectionUtils.Callback<LifecycleCallback>() {
                @Override
                public boolean onItem(LifecycleCallback element) {
                    if (element != null) {
                        element.onDestroy(getActivity());
                    }
                    return false;
                }
            });

            // Cleared only after onDestroy has been dispatched, so callbacks still receive the
            // destroy event; afterwards the fragment holds no references to them.
            synchronized (this) {
                listeners.clear();
            }
        }

        private void dispatchCallbacks(CollectionUtils.Callback<LifecycleCallback> dispatch) {
            ArrayList<LifecycleCallback> listenerSnapshot;
            synchronized (this) {
                listenerSnapshot = new ArrayList<>(listeners);
            }
            CollectionUtils.forEach(listenerSnapshot, dispatch);
        }
    }
}

/*
 * Routes JS-bridge calls from Flutter to a per-Activity ActivityBridge, created on first use and
 * destroyed when its activity is destroyed. Once ensureInit has registered application lifecycle
 * callbacks, it keeps an ordered list of weakly held activities whose last entry serves as the top
 * activity. It also holds calls queued while no activity was available until the next activity is
 * created or resumed. Permission and activity results go to the bridge of the activity they
 * arrived for, and a reflection lookup of the framework's activity records is a fallback when
 * nothing is tracked.
 */
package com.sankuai.flutterknb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dianping.titans.js.BridgeManager;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FlutterKnbManager {

    /**
     * Keeps the caller's Result so the reply reaches the original Dart call when the queued call
     * finally runs.
     */
    private static class PendingCall {
        final String method;
        final String params;
        final EventCallback callback;
        final MethodChannel.Result result;

        private PendingCall(String method, String params, EventCallback callback, MethodChannel.Result result) {
            this.method = method;
            this.params = params;
            this.callback = callback;
            this.result = result;
        }
    }

    /**
     * Weak references in creation order, so tracking does not keep activities reachable; the last
     * element is treated as the top activity.
     */
    private static final List<WeakReference<Activity>> activityRefs = new ArrayList<>(30);
    private static final List<PendingCall> pendingCalls = new ArrayList<>();
    /**
     * Weak keys mean an entry does not keep its activity reachable; the normal cleanup is the
     * removal in onActivityDestroyed.
     */
    private static final Map<Activity, ActivityBridge> bridges = Collections.synchronizedMap(new WeakHashMap<Activity, ActivityBridge>());
    private static boolean initialized;
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Queued calls are flushed into the new activity and the queue cleared, so each
            // pending call runs once.
            activityRefs.add(new WeakReference<>(activity));
            if (pendingCalls.size() > 0) {
                for (PendingCall p : pendingCalls) {
                    invoke(activity, p.method, p.params, p.callback, p.result);
                }
                pendingCalls.clear();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Same flush on resume, covering calls enqueued after every live activity had already
            // been created.
            if (pendingCalls.size() > 0) {
                for (PendingCall p : pendingCalls) {
                    invoke(activity, p.method, p.params, p.callback, p.result);
                }
                pendingCalls.clear();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The bridge is destroyed first so its outstanding managers are released along with
            // the activity.
            ActivityBridge bridge = bridges.remove(activity);
            if (bridge != null) {
                bridge.destroy();
            }
            int findIndex = -1;
            if (!activityRefs.isEmpty()) {
                // Searches from the newest entry and removes only the first match; references
                // already cleared stay in the list.
                for (int i = activityRefs.size() - 1; i >= 0; i--) {
                    WeakReference<Activity> activityRef = activityRefs.get(i);
                    if (activityRef != null && activityRef.get() == activity) {
                        findIndex = i;
                        break;
                    }
                }
                if (findIndex >= 0) {
                    activityRefs.remove(findIndex);
                }
            }
        }
    };

    public static void enqueue(String method, String params, EventCallback callback, MethodChannel.Result result) {
        pendingCalls.add(new PendingCall(method, params, callback, result));
    }

    public static void invoke(Activity activity, final String methodName, String jsonParams, final EventCallback callback, final MethodChannel.Result result) {
        // A null activity fails the call at once with error code "500" rather than queueing it.
        if (activity == null) {
            Log.e("mt_flutter_knb", "invoke: activity is null, method = " + methodName);
            result.error("500", "Activity is null", null);
            return;
        }

        // 确保每次invoke之前jspb都已创建
        BridgeManager jsbPerformer = BridgeManager.getJSBPerformer();
        // If the JS-bridge performer does not exist yet, the pending KNB init callback runs with
        // this activity and is then cleared, so it runs at most once across this method and
        // ensureInit.
        if (jsbPerformer == null) {
            KNBInitCallback tmp = KNBWebManager.getInitCallback();
            if (tmp != null) {
                tmp.init(activity);
                KNBWebManager.setInitCallback(null);
            }
        }

        ActivityBridge bridge = bridges.get(activity);
        // One bridge per activity, created lazily; ensureInit here makes sure lifecycle tracking,
        // and with it bridge cleanup on destroy, is in place before the first bridge exists.
        if (bridge == null) {
            ensureInit(activity.getApplicationContext());
            bridge = new ActivityBridge(activity);
            bridges.put(activity, bridge);
        }

        bridge.invoke(methodName, jsonParams, callback, result);
    }

    public static void ensureInit(Context context) {
        // The unsynchronized test skips the lock once initialized; the second test inside the lock
        // stops two threads from registering the callbacks twice.
        if (initialized) return;
        synchronized (FlutterKnbManager.class) {
            if (initialized) return;
            KNBInitCallback callback = KNBWebManager.getInitCallback();
            if (callback != null) {
                callback.init(context);
                KNBWebManager.setInitCallback(null);
            }
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);

            initialized = true;
        }
    }


    /**
     * Results for activities without a bridge are dropped.
     */
    public static synchronized void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActivityBridge bridge = bridges.get(activity);
        if (bridge != null) {
            bridge.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityBridge bridge = bridges.get(activity);
        if (bridge != null) {
            bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the most recently created tracked activity, or null when none is tracked or that
     * reference has been cleared.
     */
    public static Activity getTopActivity() {
        if (activityRefs.isEmpty()) {
            return null;
        }
        return activityRefs.get(activityRefs.size() - 1).get();
    }

    /**
     * Reads ActivityThread's private activity records by reflection: returns the activity of the
     * first record not marked paused, else the first activity not destroyed, else null; any
     * reflection failure is printed and yields null.
     */
    public static Activity findResumedActivity() {
        Class<?> activityThreadCls;
        try {
            activityThreadCls = Class.forName("android.app.ActivityThread");

            Object activityThread = activityThreadCls.getMethod("currentActivityThread").invoke(null);

            // 获取所有的Activity
            Field mActivitiesField = activityThreadCls.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<Object, Object> mActivities = (Map<Object, Object>) mActivitiesField.get(activityThread);

            for (Object activityRecord : mActivities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }

            // 找不到resumed的Activity，寻找未销毁的
            for (Object activityRecord : mActivities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                if (!activity.isDestroyed()) {
                    return activity;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * event receives the reply's callbackId and params its converted payload, as ActivityBridge
     * forwards them.
     */
    public interface EventCallback {
        void onEvent(String event, Object params);
    }

    private FlutterKnbManager() {
    }

}

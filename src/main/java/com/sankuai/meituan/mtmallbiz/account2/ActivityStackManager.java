/*
 * Tracks the app's live activities through one lifecycle callback registered on the Application.
 * Each created activity is appended to a weak-reference list in creation order and removed again
 * when it is destroyed, and the last resumed one is remembered. The same callback flips the
 * MainActivity-alive flag and runs a task queued with setPendingTask once MainActivity is next
 * created. finishActivities later walks that list. registerLifecycle has to run first, since
 * nothing else fills this state.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.upgrade.UpgradeDialogActivity;
import com.sankuai.meituan.mtmallbiz.base.ActivityLifecycleAdapter;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStackManager {
    private static final LazySingleton<ActivityStackManager> holder =
            new LazySingleton<ActivityStackManager>() {
                @Override
                protected ActivityStackManager newInstance() {
                    return new ActivityStackManager();
                }
            };

    private WeakReference<Activity> resumedActivity = null;
    /**
     * Kept in creation order. Copy-on-write lets finishActivities index through it while callbacks
     * add and remove. Entries whose activity was collected stay in the list and are skipped by
     * both loops.
     */
    private final CopyOnWriteArrayList<WeakReference<Activity>> activityRefs = new CopyOnWriteArrayList<>();
    /**
     * True from MainActivity's creation to its destruction. It is matched by exact class name, so
     * a subclass of MainActivity does not set it.
     */
    private boolean instanceHolder;
    /**
     * Consumed on the next MainActivity creation, even when MainActivity is already alive at the
     * time it is set.
     */
    private Runnable pendingTask;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return holder.get();
    }

    private int indexOfActivity(Activity activity) {
        for (int i = 0; i < activityRefs.size(); i++) {
            WeakReference<Activity> ref = activityRefs.get(i);
            if (ref == null) continue;
            Activity a = ref.get();
            if (a == null) continue;
            if (a == activity) {
                return i;
            }
        }
        return -1;
    }

    public boolean isMainActivityAlive() {
        return instanceHolder;
    }

    public void setPendingTask(Runnable pendingTask) {
        this.pendingTask = pendingTask;
    }

    public void registerLifecycle(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                if (activity.getClass().getName().equals(MainActivity.class.getName())) {
                    instanceHolder = true;
                    if (pendingTask != null) {
                        // Posted with a 500 ms delay and then dropped, so a later MainActivity
                        // creation does not run it again.
                        MainThreadExecutor.getInstance().postDelayed(pendingTask, 500L);
                        pendingTask = null;
                    }
                }
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                activityRefs.add(activityRef);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                int i = indexOfActivity(activity);
                // Guards the -1 from indexOfActivity, e.g. for an activity created before
                // registerLifecycle and so never added.
                if (activityRefs.size() > i && i >= 0) {
                    activityRefs.remove(i);
                }

                // 注意,resumedActivity实际取值时就已经借助ref取得了Activity并有强引用;
                // 此处只是清楚缓存,不会引发内存泄露
                if (getResumedActivity() == activity) {
                    resumedActivity = null;
                }

                if (activity.getClass().getName().equals(MainActivity.class.getName())) {
                    instanceHolder = false;
                }
            }
        });
    }

    public Activity getResumedActivity() {
        WeakReference<Activity> resumedActivity = this.resumedActivity;
        if (resumedActivity == null) {
            return null;
        }
        return resumedActivity.get();
    }

    public void finishOtherActivities() {
        finishActivities(false);
    }

    /**
     * After 500 ms, every activity but the newest list entry is finished. E.g. with [MainActivity,
     * A, B] and keepMain false, MainActivity and A are finished. With keepMain true, instances of
     * MainActivity or UpgradeDialogActivity (by instanceof) are spared, so only A is finished. A
     * list of zero or one entry finishes nothing.
     */
    public void finishActivities(final boolean keepMain) {
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityRefs.isEmpty()) return;
                if (activityRefs.size() == 1) return;
                // the most recently created activity is kept
                for (int i = 0; i < activityRefs.size() - 1; i++) {
                    WeakReference<Activity> weakReference = activityRefs.get(i);
                    if (weakReference == null) continue;

                    Activity activity = weakReference.get();
                    if (activity == null) continue;
                    if (keepMain && (activity instanceof UpgradeDialogActivity
                            || activity instanceof MainActivity))
                        continue;
                    activity.finish();
                }
            }
        }, 500L);
    }
}

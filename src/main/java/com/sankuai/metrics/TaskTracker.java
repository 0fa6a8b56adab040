/*
 * Keeps one b per task ID in a map shared by all callers and guarded by locking on that map.
 * startTask and addStep create the entry on first use, and addStep forwards the step to it.
 * endTask removes the entry and calls c() on it.
 */
package com.sankuai.metrics;

import android.text.TextUtils;

import com.meituan.metrics.speedmeter.b;

import java.util.HashMap;

/**
 * 任务Tracker，按taskID跟踪任务步骤并上报
 */
public class TaskTracker {
    private final HashMap<String, b> speedMeters = new HashMap<>();

    public static TaskTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialisation, which the JVM makes
         * thread-safe.
         */
        static final TaskTracker INSTANCE = new TaskTracker();
    }

    private TaskTracker() {
    }

    /**
     * 记录任务埋点
     */
    public void addStep(String taskID, String step) {
        // Steps with a null or empty task ID are dropped; startTask has no such check.
        if (TextUtils.isEmpty(taskID)) {
            return;
        }
        b meter = getOrCreateMeter(taskID);
        meter.e(step);
    }

    /**
     * 开始一个任务
     */
    public void startTask(String taskID) {
        getOrCreateMeter(taskID);
    }

    private b getOrCreateMeter(String taskID) {
        synchronized (speedMeters) {
            b meter = speedMeters.get(taskID);
            if (meter == null) {
                meter = b.a(taskID);
                speedMeters.put(taskID, meter);
            }
            return meter;
        }
    }

    /**
     * 任务结束
     */
    public void endTask(String taskID) {
        synchronized (speedMeters) {
            b meter = speedMeters.get(taskID);
            if (meter == null) {
                return;
            }
            // Removing first means a later call with the same ID starts a fresh entry; ending an
            // unknown ID does nothing.
            speedMeters.remove(taskID);
            meter.c();
        }
    }
}

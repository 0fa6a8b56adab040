/*
 * Measures how often this process is started and how long it stays alive, and reports daily launch
 * counts and alive durations through its own metric reporter. init starts a background
 * HandlerThread and runs the monitor there. The first run records the launch and reports figures
 * left in storage by the previous day or the previous run. Later runs save the current alive time
 * on a schedule that grows from 5 to 60 seconds. Storage keys are prefixed per process, so each
 * process keeps its own figures.
 */
package com.sankuai.meituan.mtmallbiz.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.monitor.a.m;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.utils.DateUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.Collections;

/**
 * 进程拉活监控
 */
public class ProcessAliveMonitor implements Runnable {

    /**
     * 第几次上报，计算延时时长
     */
    private static final long[] REPORT_DELAYS = {5, 5, 10, 10, 10, 10, 10, 20, 20, 20, 30, 30, 30, 30, 60};
    /**
     * Built eagerly when the class loads; init must be called before run.
     */
    private static final ProcessAliveMonitor instance = new ProcessAliveMonitor();
    private ProcessMetricMonitor reporter;
    private Handler handler;
    private long launchTime;
    private int runIndex;
    private String processName;
    private String subProcessTag;
    private CIPStorageCenter storage;
    private long aliveDayDuration;
    private Application application;

    private ProcessAliveMonitor() {
    }

    public static ProcessAliveMonitor getInstance() {
        return instance;
    }

    /**
     * Call this once: each call starts another thread and another chain of runs.
     */
    public void init(Application application) {
        this.application = application;
        reporter = new ProcessMetricMonitor(363, application, AppEnv.DeviceInfo.getSessionId());
        HandlerThread handlerThread = new HandlerThread("ProcessAliveMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(this);
    }

    @Override
    public void run() {
        //runIndex表示执行次数，超出延时数组长度后使用最后一个延时
        Logger.info("ProcessAliveMonitor", "run mIndex: " + runIndex);
        // The process name is cached on the first run; getStorageKey needs it to be non-null.
        if (processName == null) {
            processName = ProcessUtils.getCurrentProcessName(application);
            Logger.info("ProcessAliveMonitor", "run mProcessName: " + processName);
        }

        if (storage == null) {
            // Each process opens its own storage center, for example mainprocess_monitor in the
            // main process.
            storage = CipStorageManager.getInstance().getCenter(getStorageKey("process_monitor"));
        }

        //首次执行时记录进程启动
        if (runIndex == 0) {
            reportProcessLaunch();
        } else {
            //进程保持后台存活，更新整个进程的持续时间
            long processAliveCurDuration = (SystemClock.elapsedRealtime() - launchTime) / 1000;
            storage.setLong(getStorageKey("_process_alive_duration"), processAliveCurDuration);
            // aliveDayDuration is the day total read at launch, so each update stores that base
            // plus this run's time. Example: 300 plus 60 gives 360.
            long processAliveTotalDuration = aliveDayDuration + processAliveCurDuration;

            // 滚动累计当天进程存活的总时长
            storage.setLong(getStorageKey("_process_alive_day_duration"), processAliveTotalDuration);

            Logger.info("ProcessAliveMonitor", "run update duration, once: " + processAliveCurDuration + " total: " + processAliveTotalDuration);
        }

        runIndex++;
        // runIndex is incremented first, so index 0 is never used. The delays run 5, 10, 10, 10,
        // 10, 10, 20 … seconds, and stay at 60 from index 14 on.
        long delay = getDelayMillis(runIndex);
        Logger.info("ProcessAliveMonitor", "run post new task after: " + delay);

        handler.postDelayed(this, delay);
    }

    //进程启动并更新拉活时长
    private void reportProcessLaunch() {
        Logger.info("ProcessAliveMonitor", "onProcessLaunch");

        // Start point for the duration updates in later runs.
        launchTime = SystemClock.elapsedRealtime();
        reportValue("ANDROID_PROCESS_LAUNCH_ONCE", 1f);

        long processCurLaunchNaturalTime = System.currentTimeMillis();
        // 0 means nothing was stored, i.e. the first launch for this process tag.
        long processLastLaunchNaturalTime = storage.getLong(getStorageKey("_process_last_launch_time"), 0);
        Logger.debug("ProcessAliveMonitor", "onProcessLaunch: processCurLaunchNaturalTime = " + processCurLaunchNaturalTime + " processLastLaunchNaturalTime = " + processLastLaunchNaturalTime);

        boolean isSameDay = DateUtils.isSameDay(processCurLaunchNaturalTime, processLastLaunchNaturalTime);

        int launchCount = storage.getInteger(getStorageKey("_process_launch_count"), 0);

        aliveDayDuration = storage.getLong(getStorageKey("_process_alive_day_duration"), 0);

        Logger.info("ProcessAliveMonitor", "onProcessLaunch launchCount: " + launchCount + " isSameDay: " + isSameDay + " processAliveDayDuration: " + aliveDayDuration);

        // On the first launch or on the same day, the stored count goes up by one. On a new day,
        // the previous day's count and alive total are reported, then reset to 1 launch and 0
        // seconds. Example: a stored count of 4 from yesterday reports 4 and stores 1.
        if (processLastLaunchNaturalTime == 0 || isSameDay) {
            launchCount++;
            storage.setInteger(getStorageKey("_process_launch_count"), launchCount);
        } else {
            if (launchCount > 0) {
                reportValue("ANDROID_PROCESS_LAUNCH_DAY_COUNT", (float) launchCount);
            }
            if (aliveDayDuration > 0) {
                reportValue("ANDROID_PROCESS_ALIVE_DAY_DURATION", (float) aliveDayDuration);
            }
            launchCount = 1;
            storage.setInteger(getStorageKey("_process_launch_count"), launchCount);
            aliveDayDuration = 0;
            storage.setLong(getStorageKey("_process_alive_day_duration"), aliveDayDuration);
        }

        Logger.debug("ProcessAliveMonitor", "onProcessLaunch: update KEY_PROCESS_LAST_LAUNCH_TIME = " + processCurLaunchNaturalTime);
        // Saved after the day check, so the next launch compares its date with this one.
        boolean result = storage.setLong(getStorageKey("_process_last_launch_time"), processCurLaunchNaturalTime);
        Logger.debug("ProcessAliveMonitor", "onProcessLaunch: update result = " + result);

        // The alive seconds saved by the previous run are reported once. The value is then set to
        // 1 until this run's first update overwrites it.
        long processAliveLastDuration = storage.getLong(getStorageKey("_process_alive_duration"), 0);
        if (processAliveLastDuration > 0) {
            reportValue("ANDROID_PROCESS_ALIVE_DURATION", (float) processAliveLastDuration);
        }
        storage.setLong(getStorageKey("_process_alive_duration"), 1);
    }

    private long getDelayMillis(int index) {
        // Indexes past the end reuse the last delay of 60 s.
        if (index >= REPORT_DELAYS.length) {
            return REPORT_DELAYS[REPORT_DELAYS.length - 1] * 1000;
        } else {
            return REPORT_DELAYS[index] * 1000;
        }
    }

    private void reportValue(String key, float value) {
        Logger.info("ProcessAliveMonitor", "report() called with: key = [" + key + "], value = [" + value + "]");
        // Every value is tagged with this process name.
        reporter.a("process", processName)
                .a(key, Collections.singletonList(value))
                .a();
    }

    private String getStorageKey(String key) {
        // Worked out once from processName: the part after the first ':', or main when there is
        // none. Example: a name ending in :push gives keys such as push_process_launch_count.
        if (TextUtils.isEmpty(subProcessTag)) {
            String[] array = processName.split(":");
            if (array.length < 2) {
                subProcessTag = "main";
            } else {
                subProcessTag = array[1];
            }
        }
        return subProcessTag + key;
    }

    private static class ProcessMetricMonitor extends m {

        /**
         * A reporter separate from ImMetricMonitor, so it gets none of that class's extra tags.
         * Its debug flags follow the build type.
         */
        ProcessMetricMonitor(int appId, Context context, String sessionId) {
            super(appId, context, sessionId);
            com.dianping.monitor.a.a_2.DEBUG = !AppEnv.AppVersion.isRelease();
            com.dianping.monitor.a.c.a(!AppEnv.AppVersion.isRelease());
        }
    }
}

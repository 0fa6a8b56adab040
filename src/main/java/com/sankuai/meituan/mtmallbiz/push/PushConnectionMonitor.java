/*
 * Watches the push channel from outside. A status callback feeds onPushConnectStatusChanged2, and
 * a periodic caller invokes onPolling, which restarts the push service when its process is gone or
 * the status has stayed other than 2 for 180000 ms. One eager singleton holds the last status and
 * the timer start, so callbacks and polls share them. Each restart is reported to a monitor before
 * the restart calls run.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.dianping.base.push.pushservice.g;
import com.dianping.monitor.a.c;
import com.dianping.monitor.a.m;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.Collections;
import java.util.List;

/**
 * 无线透传连接状态检查器，支持轮询检查push进程是否存活，以及无线透传长链接是否正常
 */
public class PushConnectionMonitor {
    private static final PushConnectionMonitor INSTANCE = new PushConnectionMonitor();
    private static final int MONITOR_APP_ID = 0;

    public static PushConnectionMonitor getInstance() {
        return INSTANCE;
    }

    private PushConnectionMonitor() {
    }

    /**
     * Starts at -1 until the first callback; in onPolling any value other than 2 counts as
     * unhealthy.
     */
    private int pushConnectStatus = -1;
    /**
     * elapsedRealtime at which the current unhealthy period began; 0 means no period is being
     * timed.
     */
    private long lastStatusChangeTime;
    private PushRestartReporter restartReporter;

    public void onPushConnectStatusChanged2(int status) {
        Logger.debug("PushConnectionMonitor", "onPushConnectStatusChanged() called with: status = [" + status + "]");
        pushConnectStatus = status;
        // Only statuses 3 and 4 restart the timer; other values update the status without touching
        // it.
        if (status == 3 || status == 4) {
            lastStatusChangeTime = SystemClock.elapsedRealtime();
        }
    }

    public void onPolling() {
        if (!UserCenter2.getInstance().isLoggedIn()) {
            return;
        }
        Logger.info("PushConnectionMonitor", "onPolling mPushConnectStatus: " + pushConnectStatus);
        if (!isPushProcessRunning()) {
            restartPush(1);
            return;
        }
        if (pushConnectStatus == 2) {
            lastStatusChangeTime = 0;
        } else {
            // The first poll that sees an unhealthy status only starts the timer, so a restart of
            // type 2 needs at least one more poll.
            if (lastStatusChangeTime == 0) {
                lastStatusChangeTime = SystemClock.elapsedRealtime();
                return;
            }
            // Example: timer set at 10000 ms and a poll at 190000 ms gives 180000, which restarts
            // with type 2 and re-stamps to 190000, so the next such restart cannot come before
            // 370000.
            if (SystemClock.elapsedRealtime() - lastStatusChangeTime >= 180000) {
                lastStatusChangeTime = SystemClock.elapsedRealtime();
                restartPush(2);
            }
        }
    }

    /**
     * Matches by substring, so any running process whose name contains dppushservice counts; a
     * null process list counts as not running.
     */
    private boolean isPushProcessRunning() {
        ActivityManager am = (ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.contains("dppushservice")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void restartPush(int restartType) {
        Logger.info("PushConnectionMonitor", "restartPush: " + restartType);
        try {
            // Reporting runs first so a restart is counted even if the following calls throw;
            // Throwable is caught so no failure escapes to the polling caller.
            reportRestart(restartType);
            g.d(AppContextHolder.getAppContext());
            Logger.info("PushConnectionMonitor", "restartPush: stopped");
            g.a(AppContextHolder.getAppContext());
            Logger.info("PushConnectionMonitor", "restartPush: start");
        } catch (Throwable e) {
            Logger.info("PushConnectionMonitor", "restartPush: ", e);
        }
    }

    private void reportRestart(int restartType) {
        // The reporter is created on the first restart and reused for every later one.
        if (restartReporter == null) {
            restartReporter = new PushRestartReporter(MONITOR_APP_ID, AppContextHolder.getAppContext(),
                    AppEnv.DeviceInfo.getSessionId());
        }
        restartReporter.a("restartType",
                String.valueOf(restartType))
                .a("ANDROID_PUSH_PROCESS_RESTART_ON_POLLING", Collections.singletonList(1.0f))
                .a();
    }

    private static class PushRestartReporter extends m {
        PushRestartReporter(int bizId, Context context, String sessionId) {
            super(bizId, context, sessionId);
            com.dianping.monitor.a.a_2.DEBUG = !AppEnv.AppVersion.isRelease();
            c.a(!AppEnv.AppVersion.isRelease());
        }
    }
}

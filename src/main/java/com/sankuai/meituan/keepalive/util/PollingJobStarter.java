/*
 * Schedules PollingWakeUpJobService only on API 21 or later, and only when
 * KeepAliveUtils.isPollingEnabled() returns true.
 */
package com.sankuai.meituan.keepalive.util;

import android.content.Context;
import android.os.Build;

import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.polling.PollingWakeUpJobService;

public class PollingJobStarter {
    public static void startPollingJob(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && KeepAliveUtils.isPollingEnabled()) {
            PollingWakeUpJobService.schedule(context);
        }
    }
}

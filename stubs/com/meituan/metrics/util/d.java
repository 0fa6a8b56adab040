// Stand-in for the performance-metrics SDK's device level (outside code, not served by any registry): judged from
// the memory size and the number of cores.
package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

public class d {
    public enum a_2 {
        UN_KNOW(0), LOW(1), MIDDLE(2), HIGH(3);

        private final int value;

        a_2(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }
    }

    public static a_2 a(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return a_2.UN_KNOW;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long gb = 1024L * 1024L * 1024L;
        int cores = Runtime.getRuntime().availableProcessors();
        if (info.totalMem <= 0) {
            return a_2.UN_KNOW;
        }
        if (info.totalMem >= 6 * gb && cores >= 8) {
            return a_2.HIGH;
        }
        return info.totalMem >= 3 * gb ? a_2.MIDDLE : a_2.LOW;
    }
}

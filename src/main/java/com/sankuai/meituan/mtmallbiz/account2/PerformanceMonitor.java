/*
 * Gates the start of traces behind an enabled flag and the user's login state for one shared
 * instance, while a debug flag is only stored and read back.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import com.meituan.metrics.b_2;

/*
 * 性能监控
 * */
public class PerformanceMonitor {

    private static final LazySingleton<PerformanceMonitor> instanceProvider = new LazySingleton<PerformanceMonitor>() {
        @Override
        protected PerformanceMonitor newInstance() {
            return new PerformanceMonitor();
        }
    };

    public static PerformanceMonitor getInstance() {
        return instanceProvider.get();
    }

    /**
     * Tracing starts enabled and stays so until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private boolean debug = false;

    private PerformanceMonitor() {
        // disable
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        if (!enabled) {
            b_2.a().g();
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Returns null when tracing is off, no user is logged in or the call throws, so callers must
     * allow for a null result.
     */
    public b_2 startTrace(final String tag) {
        try {
            if (enabled && UserCenter2.getInstance().isLoggedIn()) {
                return b_2.a().a(tag);
            }
        }
        catch (final Exception ignored) {

        }
        return null;
    }

    public void reportLaunchTask() {
        com.sankuai.c.b.c.a().a("custom_launch_speed_task");
    }
}

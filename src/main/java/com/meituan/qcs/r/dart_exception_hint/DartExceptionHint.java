/*
 * Holds the library-wide switch and the application context set by init. The plugin checks the
 * switch before queueing a hint, and banners use the context for sizes, the clipboard and toasts.
 */
package com.meituan.qcs.r.dart_exception_hint;

import android.app.Application;
import android.content.Context;

import com.meituan.qcs.r.dart_exception_hint.util.ActivityTracker;

public class DartExceptionHint {

    /**
     * False until init runs, so channel messages that arrive before it are ignored.
     */
    private static boolean enabled;
    private static Context appContext;

    /**
     * 初始化插件
     *
     * @param application application
     * @param enable      是否启用该插件
     */
    public static void init(Application application, boolean enable) {
        enabled = enable;
        appContext = application;
        if (enabled) {
            // Activity tracking is registered only when enabled, so with the switch off no top
            // activity is ever recorded.
            application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        }
    }

    /**
     * 判断是否启动该插件
     *
     * @return 是否启动
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取当前context
     *
     * @return applicationContext
     */
    public static Context getAppContext() {
        return appContext;
    }
}

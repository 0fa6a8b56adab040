/*
 * Runs tasks on the Android main thread after a delay, through one Handler that is bound to the
 * main Looper and held by the shared instance.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.os.Handler;
import android.os.Looper;

/*
 * 调用主线程
 * */
public class MainThreadExecutor {

    private static final LazySingleton<MainThreadExecutor> instanceProvider = new LazySingleton<MainThreadExecutor>() {
        @Override
        protected MainThreadExecutor newInstance() {
            return new MainThreadExecutor();
        }
    };

    public static MainThreadExecutor getInstance() {
        return instanceProvider.get();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
        // disable
    }

    /**
     * A null task or a negative delay is dropped without notice, and a zero delay queues the task
     * on the main queue for the next pass.
     */
    public void postDelayed(Runnable task, long delay) {
        if (task == null) {
            return;
        }
        if (delay < 0) {
            return;
        }
        mainHandler.postDelayed(task, delay);
    }
}

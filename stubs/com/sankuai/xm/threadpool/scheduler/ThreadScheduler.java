// Stand-in for the IM SDK's thread scheduler (outside code, not served by any registry): background work on
// the SDK pool, UI work on the main thread.
package com.sankuai.xm.threadpool.scheduler;

import android.os.Handler;
import android.os.Looper;

public class ThreadScheduler {
    private static final ThreadScheduler INSTANCE = new ThreadScheduler();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ThreadScheduler getInstance() {
        return INSTANCE;
    }

    /** Runs the task in the background; the type and priority pick no separate pool here. */
    public void execute(int type, int priority, Runnable task) {
        com.sankuai.xm.g.a.a_2.b().b(task);
    }

    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main.post(task);
        }
    }
}

// Stand-in for the thread-management SDK (outside code, not served by any registry): threads and pools named after
// their owner.
package com.sankuai.android.jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Jarvis {
    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    public static ExecutorService newCachedThreadPool(String name) {
        return Executors.newCachedThreadPool(factory(name));
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(factory(name));
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}

// Stand-in for the web container SDK's runtime (outside code, not served by any registry): a thread pool.
package com.sankuai.meituan.android.knb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class KNBRuntime {
    private static final KNBRuntime RUNTIME = new KNBRuntime();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static KNBRuntime getRuntime() {
        return RUNTIME;
    }

    public boolean executeOnThreadPool(Runnable runnable) {
        try {
            pool.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}

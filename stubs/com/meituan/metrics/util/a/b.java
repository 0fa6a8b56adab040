// Stand-in for the performance-metrics SDK's worker thread (outside code, not served by any registry).
package com.meituan.metrics.util.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b {
    private static final b instance = new b();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static b b() {
        return instance;
    }

    public void a(a_2 task) {
        executor.execute(task);
    }
}

// Stand-in for the IM SDK's thread pool (outside code, not served by any registry).
package com.sankuai.xm.g.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static a_2 b() {
        return INSTANCE;
    }

    public void b(Runnable task) {
        executor.execute(task);
    }
}

// Stand-in for the map foundation SDK's thread helper (outside code, not served by any registry): one named
// background thread per executor.
package com.sankuai.meituan.mapfoundation.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadFactoryHelper {
    public static Executor createExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}

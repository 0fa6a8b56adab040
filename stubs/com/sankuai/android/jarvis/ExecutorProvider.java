// Stand-in for the thread-management SDK's shared executor (outside code, not served by any registry): one cached
// pool of named daemon threads.
package com.sankuai.android.jarvis;

import java.util.concurrent.ExecutorService;

public class ExecutorProvider {
    private static final ExecutorService EXECUTOR = Jarvis.newCachedThreadPool("executor-provider");

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}

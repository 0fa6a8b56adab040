/*
 * Adapts any Executor to TaskScheduler. Both execute paths hand the runnable straight to the
 * executor, and isIdle always reports false, so callers never run its tasks inline.
 */
package com.sankuai.meituan.keepalive.util;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ExecutorTaskScheduler implements TaskScheduler {
    private Executor executor;

    public ExecutorTaskScheduler(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        executeDelayed(runnable, 0, TimeUnit.MILLISECONDS);
    }

    // The delay is not applied; the task runs on the executor right away
    @Override
    public void executeDelayed(Runnable runnable, long milliseconds, TimeUnit unit) {
        this.executor.execute(runnable);
    }

    @Override
    public boolean isIdle() {
        return false;
    }
}

/*
 * Abstracts where a runnable runs: at once, after a delay, or, while isIdle is true, inline on the
 * caller's thread.
 */
package com.sankuai.meituan.keepalive.util;

import java.util.concurrent.TimeUnit;

public interface TaskScheduler {
    void execute(Runnable runnable);

    void executeDelayed(Runnable runnable, long delay, TimeUnit timeUnit);

    boolean isIdle();
}

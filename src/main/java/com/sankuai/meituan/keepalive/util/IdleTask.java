/*
 * Runs its runnable once when the looper's message queue goes idle and logs any exception.
 * Returning false removes the handler after that single run.
 */
package com.sankuai.meituan.keepalive.util;

import android.os.MessageQueue;

class IdleTask implements MessageQueue.IdleHandler {
    Runnable runnable;

    IdleTask() {
    }

    public boolean queueIdle() {
        try {
            this.runnable.run();
        } catch (Exception e) {
            ThreadManager.logException(e);
        }
        return false;
    }
}

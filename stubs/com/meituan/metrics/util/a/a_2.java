// Stand-in for the performance-metrics SDK's background task (outside code, not served by any registry).
package com.meituan.metrics.util.a;

public abstract class a_2 implements Runnable {
    public abstract void a();

    @Override
    public void run() {
        a();
    }
}

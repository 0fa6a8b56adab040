// Stand-in for the start-up framework's task executor (outside code, not served by any registry):
// runs the registered tasks in order on start; tasks registered with a() run once the main looper is idle.
package com.meituan.android.aurora;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final boolean debug;
    private final List<u> tasks = new ArrayList<>();
    private final List<u> idleTasks = new ArrayList<>();

    private b(boolean debug) {
        this.debug = debug;
    }

    public static Builder a() {
        return new Builder();
    }

    public b b(u task, int process) {
        tasks.add(task);
        return this;
    }

    public b a(u task, int process) {
        idleTasks.add(task);
        return this;
    }

    public void a(int process) {
        for (u task : tasks) {
            run(task);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (u task : idleTasks) {
            handler.post(() -> run(task));
        }
    }

    private void run(u task) {
        task.a(g.b());
        if (debug) {
            Log.d("aurora", "task done: " + task.getName());
        }
    }

    public static class Builder {
        private boolean debug;

        public Builder a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public b c() {
            return new b(debug);
        }
    }
}

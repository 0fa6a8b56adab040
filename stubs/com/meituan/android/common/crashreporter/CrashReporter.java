// Stand-in for the crash-report SDK (outside code, not served by any registry): an uncaught exception is written to
// a file in the app's crash directory and sent to the log reporter, then handed on to the handler that was set
// before.
package com.meituan.android.common.crashreporter;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static volatile CrashReporter instance;
    private final File crashDir;
    private final Map<String, Object> tags;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(Context context, Map<String, Object> tags) {
        crashDir = new File(context.getFilesDir(), "crash");
        this.tags = new HashMap<>(tags);
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized void init(Context context, Map<String, Object> tags) {
        if (instance == null) {
            instance = new CrashReporter(context.getApplicationContext(), tags);
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        crashDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(crashDir, System.currentTimeMillis() + ".txt"))) {
            writer.write("thread: " + thread.getName() + "\ntags: " + tags + "\n" + stack);
        } catch (IOException ignored) {
        }
        Map<String, Object> optional = new HashMap<>(tags);
        optional.put("thread", thread.getName());
        LogReporter.report(new Log.Builder(stack.toString()).reportChannel("crash").tag("java_crash")
                .optional(optional).build());
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}

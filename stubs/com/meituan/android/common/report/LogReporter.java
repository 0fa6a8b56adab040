// Stand-in for the log-report SDK's reporter (outside code, not served by any registry): stamps each log with the
// app environment given at init and keeps it, in order.
package com.meituan.android.common.report;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LogReporter {
    public interface Environment {
        String getUuid();

        String getAppVersion();

        String getChannel();
    }

    private static final List<Log> logs = Collections.synchronizedList(new ArrayList<Log>());
    private static volatile Context context;
    private static volatile Environment environment;

    public static void init(Context ctx, Environment env) {
        context = ctx.getApplicationContext();
        environment = env;
    }

    public static boolean isInit() {
        return environment != null;
    }

    public static void report(Log log) {
        Environment env = environment;
        if (env != null) {
            Map<String, Object> optional = log.optional;
            optional.put("env_uuid", env.getUuid());
            optional.put("env_appVersion", env.getAppVersion());
            optional.put("env_channel", env.getChannel());
        }
        logs.add(log);
        android.util.Log.d("logreport", log.reportChannel + "/" + log.tag + " " + log.details + " " + log.optional);
    }

    public static List<Log> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }
}

// Stand-in for the common utils' process helper (outside code, not served by any registry).
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {
    private static volatile String processName;

    public static String getCurrentProcessName(Context context) {
        if (processName == null) {
            String name = Application.getProcessName();
            if (name == null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null && am.getRunningAppProcesses() != null) {
                    for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                        if (info.pid == Process.myPid()) {
                            name = info.processName;
                        }
                    }
                }
            }
            processName = name == null ? context.getPackageName() : name;
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }
}

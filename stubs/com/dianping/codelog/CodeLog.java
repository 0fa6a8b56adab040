// Stand-in for the code-log SDK (outside code, not served by any registry): writes each line to logcat and to the
// log SDK's day file.
package com.dianping.codelog;

import android.util.Log;

import com.dianping.networklog.Logan;

public class CodeLog {
    public static final int TYPE_INFO = 3;
    public static final int TYPE_ERROR = 4;

    public static void info(Class<?> owner, String message) {
        info(owner, owner.getSimpleName(), message);
    }

    public static void info(Class<?> owner, String tag, String message) {
        Log.i(tag, String.valueOf(message));
        Logan.w(owner.getName() + " " + tag + ": " + message, TYPE_INFO);
    }

    public static void error(Class<?> owner, String message) {
        Log.e(owner.getSimpleName(), String.valueOf(message));
        Logan.w(owner.getName() + ": " + message, TYPE_ERROR);
    }
}

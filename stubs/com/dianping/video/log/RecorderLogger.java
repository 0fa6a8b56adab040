// Stand-in for the video SDK's logger (outside code, not served by any registry): writes to logcat.
package com.dianping.video.log;

import android.util.Log;

public class RecorderLogger {
    private static final RecorderLogger instance = new RecorderLogger();

    public static RecorderLogger getInstance() {
        return instance;
    }

    public void log(Class<?> source, String tag, String message) {
        Log.i(tag, source.getSimpleName() + ": " + message);
    }

    public void reportException(Class<?> source, String tag, String message) {
        Log.e(tag, source.getSimpleName() + ": " + message);
    }
}

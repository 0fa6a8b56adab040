// Stand-in for the log SDK (outside code, not served by any registry): appends each line to one file per day in
// the app's files directory (the file is named by the day's start in milliseconds); an upload copies the files of
// the asked dates to the upload directory (the log host) and reports each date's status to the listener.
package com.dianping.networklog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Logan {
    /** Upload status codes given to the listener. */
    public static final int UPLOAD_NO_LOG = -102;
    public static final int UPLOAD_FAILED = -104;
    public static final int UPLOAD_SUCCESS = -103;

    private static File logDir;
    private static File uploadDir;
    private static boolean debug;
    private static volatile b uploadListener;

    public interface b {
        void onLisenterUploadLogStatus(String date, int code);
    }

    public static synchronized void init(Context context, boolean isDebug) {
        logDir = new File(context.getFilesDir(), "logan");
        uploadDir = new File(context.getFilesDir(), "logan_upload");
        logDir.mkdirs();
        uploadDir.mkdirs();
        debug = isDebug;
    }

    public static synchronized String getPath() {
        return logDir == null ? null : logDir.getAbsolutePath();
    }

    public static boolean isEnableIncrementalUpload() {
        return false;
    }

    public static synchronized void w(String log, int type) {
        if (debug) {
            Log.d("logan", type + " " + log);
        }
        if (logDir == null) {
            return;
        }
        long now = System.currentTimeMillis();
        try (FileWriter writer = new FileWriter(new File(logDir, String.valueOf(dayStart(now))), true)) {
            writer.write(now + "\t" + type + "\t" + log + "\n");
        } catch (IOException e) {
            Log.w("logan", "write failed", e);
        }
    }

    /** Lines are written when logged, so there is nothing buffered to flush. */
    public static void appenderFlush() {
    }

    public static void setOnLisenterUploadLogStatus(b listener) {
        uploadListener = listener;
    }

    /** Uploads the logs of the given dates (yyyy-MM-dd); statuses arrive on the main thread. */
    public static void s(final String[] dates, final String unionId, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String date : dates) {
                    int code = upload(date, unionId, reason);
                    b listener = uploadListener;
                    if (listener != null) {
                        listener.onLisenterUploadLogStatus(date, code);
                    }
                }
            }
        });
    }

    private static synchronized int upload(String date, String unionId, String reason) {
        File file;
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            file = logDir == null ? null : new File(logDir, String.valueOf(dayStart(day.getTime())));
        } catch (ParseException e) {
            return UPLOAD_FAILED;
        }
        if (file == null || !file.isFile()) {
            return UPLOAD_NO_LOG;
        }
        File target = new File(uploadDir, unionId + "_" + date + "_" + reason);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return UPLOAD_SUCCESS;
        } catch (IOException e) {
            return UPLOAD_FAILED;
        }
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

/*
 * Lists the local log files that Logan keeps as one entry per day with its size in KB, uploads a
 * chosen day's log and sends the upload status back to Flutter. getLogDisplayNames builds the
 * entries and stores them in mLogEntryList. When incremental upload is off it reads the log
 * directory directly; when it is on it sums file sizes per day across the subdirectories of that
 * directory's parent. reportCustomerLog then starts the upload and registers a listener that
 * updates the stored entry for the reported date and answers the Flutter result. The names must be
 * listed before an upload, or the listener finds no entry to report.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.mtmallbiz.AppEnv.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
* log上传管理类
* */

public class LogUploadManager {

    /**
     * Maps a day string to its summed size in KB, and is rebuilt on each incremental listing.
     */
    private HashMap<String, Integer> mPathLengthMap = new HashMap<>();

    /**
     * Turns a millisecond timestamp into a day, so files from the same day share one key and their
     * sizes add up.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the entries from the latest listing, which the upload listener searches by date.
     */
    private List<LogEntry> mLogEntryList = new LinkedList<>();
    
    private LogUploadManager() {
        
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, and class initialization
     * creates the instance once.
     */
    private static class InstanceHolder {
        private static LogUploadManager instance = new LogUploadManager();
    }

    /*
    * 获取LogUploadManager实例
    * */
    public static LogUploadManager getInstance(){
        return LogUploadManager.InstanceHolder.instance;
    }

    private void getSubPathInternal() {
        String path = Logan.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File fileParent = file.getParentFile();
        traverPath(fileParent);
    }

    /**
     * Looks exactly one level down: files lying directly in the parent are skipped, and the files
     * inside each subdirectory are measured.
     */
    private void traverPath(File fileParent) {
        if (fileParent == null || fileParent.length() == 0) {
            return;
        }
        File[] files = fileParent.listFiles();
        for (File curFile : files) {
            if (curFile.isDirectory()) {
                File[] subFiles = curFile.listFiles();
                for (File file : subFiles) {
                    getFileLength(file);
                }
            }
        }
    }

    /**
     * Empty files and directories add nothing, and the part of the name before the first dot must
     * parse as a millisecond timestamp. For example, a 5000-byte file adds 5000 / 1024 = 4 KB to
     * its day, because the cast applies before the integer division.
     */
    private void getFileLength(File file) {
        if (file == null || file.length() == 0 || file.isDirectory()) {
            return;
        }
        String filename = file.getName();
        String[] splits = filename.split("\\.");
        if (!TextUtils.isEmpty(splits[0])) {
            String timeStr = formatDate(splits[0]);
            if (!TextUtils.isEmpty(timeStr)) {
                if (mPathLengthMap.get(timeStr) != null) {
                    mPathLengthMap.put(timeStr,
                            mPathLengthMap.get(timeStr) + (int) file.length() / 1024);
                } else {
                    mPathLengthMap.put(timeStr, (int) file.length() / 1024);
                }
            }
        }

    }

    /**
     * Returns an empty string when the name is not a number, and callers treat that as not a log
     * file.
     */
    private String formatDate(String longTimeStr) {
        String result = "";
        try {
            long timeStamp = Long.parseLong(longTimeStr);
            result = mSimpleDateFormat.format(new Date(timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<LogEntry> getEntryList() {
        List<LogEntry> entryList = new LinkedList<>();
        if (!Logan.isEnableIncrementalUpload()) {
            entryList = getLogFileNameList();
        } else {
            // In incremental mode the map is cleared first so that sizes from an earlier listing
            // are not added twice.
            mPathLengthMap.clear();
            getSubPathInternal();
            Iterator<Map.Entry<String, Integer>> entries = mPathLengthMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Integer> nextEntry = entries.next();
                // The display text here has a space before the size, unlike the non-incremental
                // listing. The non-incremental branch stores its list inside getLogFileNameList.
                entryList.add(new LogEntry(nextEntry.getKey(), nextEntry.getKey() + " ("+ nextEntry.getValue() + "KB)"));
            }
            mLogEntryList = entryList;
        }
        return entryList;
    }

    /*
    * 获取本地日志文件显示名称
    *
    * */
    public List<String> getLogDisplayNames() {
        // Logan.appenderFlush runs before the listing, so any output it writes out is counted in
        // the sizes.
        Logan.appenderFlush();
        List<LogEntry> logEntryList = getEntryList();
        List<String> displayLogList = new LinkedList<>();
        if (logEntryList.size() > 0) {
            for (LogEntry logfile : logEntryList) {
                displayLogList.add(logfile.displayText);
            }
        }
        return displayLogList;
    }

    /*
    * 上传日志到服务器
    * @param logFileDateStr
    * @param callback
    * */
    public void reportCustomerLog(String logFileDateStr, @NonNull io.flutter.plugin.common.MethodChannel.Result callback) {
        String str = DeviceInfo.getDeviceId();
        // The chosen date is wrapped in a one-element array and passed with the device id and a
        // fixed tag, and the listener is set up afterwards.
        String[] uploadFileArr = new String[] {logFileDateStr};
        Logan.s(uploadFileArr, str, "customer_report");
        setupUploadListener(logFileDateStr, callback);
    }

    private void setupUploadListener(String uploadDate, @NonNull io.flutter.plugin.common.MethodChannel.Result callback) {
        Logan.setOnLisenterUploadLogStatus(new Logan.b() {
            @Override
            public void onLisenterUploadLogStatus(String date, int code) {
                // Each status event walks all stored entries. The entry whose date matches the
                // event gets a status mapped from the code, and codes outside -101 to -105 leave
                // it unchanged. The entry for the requested date is reported to Flutter on every
                // event, whichever date the event named.
                for (LogEntry logEntry : mLogEntryList) {
                    if (date.equals(logEntry.date)) {

                        if (code == -102) {
                            logEntry.status = 3;
                        } else if (code == -101) {
                            logEntry.status = 2;
                        } else if (code == -103) {
                            logEntry.status = 4;
                        } else if (code == -104) {
                            logEntry.status = 5;
                        } else if (code == -105) {
                            logEntry.status = 6;
                        }
                    }

                    if (uploadDate.equals(logEntry.date)) {
                        notifyUploadStatus(logEntry.date, logEntry.status, callback);
                    }
                }
            }
        });
    }

    /*
    * 获取当前目录下日志文件名称列表
    * */
    private List<LogEntry> getLogFileNameList() {
        // A name becomes an entry only if it contains no dot and the whole name parses as a
        // timestamp, so a name with an extension splits into two parts and is skipped. Entries
        // whose path is not a regular file keep a null display text, and an exception on one name
        // skips only that name.
        List<LogEntry> logEntryList = new LinkedList<>();
        //日志所在目录
        String path = Logan.getPath();
        if (!TextUtils.isEmpty(path)) {
            File dicFile = new File(path);
            if (dicFile.isDirectory()) {
                //所有文件名称
                String[] filenames = dicFile.list();
                if (filenames != null) {
                    for (String filename : filenames) {
                        try {
                            if (!TextUtils.isEmpty(filename)) {
                                String[] splits = filename.split("\\.");
                                if (splits != null && splits.length == 1) {
                                    LogEntry logEntry = new LogEntry();
                                    String timeStr = formatDate(splits[0]);
                                    if (!TextUtils.isEmpty(timeStr)) {
                                        File file = new File(path, filename);
                                        if (file.isFile()) {
                                            long val = file.length() / 1024;
                                            logEntry.displayText = new StringBuilder(timeStr)
                                                    .append("(").append(val)
                                                            .append("KB)").toString();
                                        }
                                        logEntry.date = timeStr;
                                        logEntryList.add(logEntry);
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
        mLogEntryList = logEntryList;
        return logEntryList;
    }

    /*
    * 同步日志上传状态给flutter侧
    * @param logFileDateStr
    * @param status 上传状态
    * */
    private void notifyUploadStatus(String logFileDateStr, int status, @NonNull io.flutter.plugin.common.MethodChannel.Result callback) {
        // Flutter receives 0 only for stored status 4, which comes from code -103; every other
        // status, including the initial 0, is sent as 1.
        int upLoadStatus;
        if (status == 4) {
            upLoadStatus = 0;
        } else {
            upLoadStatus = 1;
        }

        Map resultMap = new HashMap();

        resultMap.put("date", logFileDateStr);
        resultMap.put("status", upLoadStatus);

        callback.success(resultMap);
    }

    private class LogEntry {
        String date;
        String displayText;
        /**
         * Starts at 0 and is changed only by the upload listener.
         */
        int status = 0;

        public LogEntry(String date, String displayText) {
            this.date = date;
            this.displayText = displayText;
        }

        public LogEntry() {

        }
    }
}

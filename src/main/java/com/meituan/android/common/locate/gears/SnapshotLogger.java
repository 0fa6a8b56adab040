/*
 * Builds diagnostic snapshot maps from location results and uploads them through SnapshotUploader
 * under one category. Each kind of report is gated by its own SharedPreferences flag. logNlpPoint
 * records a status string with wall-clock and boot-relative timestamps plus location fields, then
 * always hands off to logOpenCity. logOpenCity reports whether the result carried an open-city
 * parcelable.
 */
package com.meituan.android.common.locate.gears;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.model.OpenCity;
import com.meituan.android.common.locate.report.upload.SnapshotUploader;
import com.meituan.android.common.locate.util.LocatePrefs;

import java.util.concurrent.ConcurrentHashMap;

public class SnapshotLogger {
    public static void logOpenCity(MtLocation result) {
        if (!isOpenCityReportEnabled()) {
            return;
        }

        final String TAG = "logOpenCity ";
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("logTag", TAG);

        // A null result or missing extras reports has_open_city as false instead of skipping the
        // upload, so the single-argument logNlpPoint, which passes null, still produces a false
        // record.
        if (result != null && result.getExtras() != null) {
            map.put("has_open_city", String.valueOf(
                    (OpenCity) result.getExtras().getParcelable("openCity") != null));
        } else {
            map.put("has_open_city", String.valueOf(false));
        }

        SnapshotUploader.upload("maplocatesdksnapshot", map);
    }

    public static void logNlpPoint(String status) {
        logNlpPoint(status, null);
    }

    public static void logNlpPoint(String status, MtLocation result) {
        if(isNlpReportEnabled()) {
            final String TAG = "logNlpPoint ";
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put("logTag", TAG);
            // Wall-clock time can jump when the clock is changed, while elapsedRealtime counts
            // from boot including sleep, so recording both lets events be ordered reliably.
            map.put("ts", String.valueOf(System.currentTimeMillis()));
            map.put("elapsed", String.valueOf(SystemClock.elapsedRealtime()));
            map.put("content", status);

            // Location fields are added only when a result is given; status-only calls upload just
            // the tag, times and content.
            if (result != null) {
                map.put("latlng", result.getLatitude() + "," + result.getLongitude());
                map.put("acc", String.valueOf(result.getAccuracy()));
                map.put("pointTs", String.valueOf(result.getTime()));
                map.put("provider", result.getProvider());
            }
            SnapshotUploader.upload("maplocatesdksnapshot", map);
        }

        // Runs outside the NLP flag check, so open-city reporting depends only on its own flag.
        logOpenCity(result);
    }

    private static boolean isNlpReportEnabled() {
        // Starts true so reporting stays on when LocatePrefs returns no preferences.
        boolean enable = true;

        SharedPreferences prefs = LocatePrefs.getPreferences();
        if (null != prefs) {
            // 默认开启sdk nlp打点
            enable = prefs.getBoolean("enable_nlp_babel_report", true);
        }

        DebugLog.log("logNlpPoint isNlpReportEnabled: " + enable);
        return enable;
    }

    private static boolean isOpenCityReportEnabled() {
        // Same default as the NLP flag: on when no preferences exist or the key is unset.
        boolean enable = true;

        SharedPreferences prefs = LocatePrefs.getPreferences();
        if (null != prefs) {
            // 默认开启sdk open city打点
            enable = prefs.getBoolean("enable_open_city_babel_report", true);
        }

        DebugLog.log("logNlpPoint isOpenCityReportEnabled: " + enable);
        return enable;
    }
}

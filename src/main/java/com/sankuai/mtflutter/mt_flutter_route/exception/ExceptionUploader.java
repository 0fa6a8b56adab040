/*
 * Sends filtered exceptions from a worker thread. upload queues a task that records a page count
 * metric and then builds a log entry with device, app and route details for LogReporter. The
 * costly device values (resolution, carrier code, uuid, app version) are computed once they yield
 * a non-empty result, then kept in fields. appState is volatile because the reporter changes it
 * from other threads while tasks read it. Route events form a small newest-first list guarded by
 * the object's lock and shared between addRouteEvent callers and upload tasks.
 */
package com.sankuai.mtflutter.mt_flutter_route.exception;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.page.PageTracker;
import com.meituan.android.common.report.LogReporter;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.mtflutter.mt_flutter_route.base.RouteConfig;
import com.sankuai.mtflutter.mt_flutter_route.metrics.MetricsData;
import com.sankuai.mtflutter.mt_flutter_route.report.MetricsReporter;
import com.sankuai.mtflutter.mt_flutter_route.util.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class ExceptionUploader {
    /**
     * Uploads run on this executor, off the caller's thread, so several reports may be built at
     * once.
     */
    private final ExecutorService executor = Jarvis.newCachedThreadPool("dart_exception_reporter");
    @NonNull
    private final RouteConfig routeHost;
    @NonNull
    private final ModuleInfo moduleInfo;
    private volatile String appState = "onForeground";
    /**
     * Newest first, capped at 10 entries by addRouteEvent.
     */
    private final List<String> routeEvents = new ArrayList<>(10);

    private String uuid;
    private String resolution;
    private String mccmnc;
    private String appVersion;

    ExceptionUploader(@NonNull RouteConfig routeHost, @NonNull ModuleInfo moduleInfo) {
        this.routeHost = routeHost;
        this.moduleInfo = moduleInfo;
    }

    void setForeground() {
        appState = "onForeground";
    }

    void setBackground() {
        appState = "onBackground";
    }

    void upload(@NonNull ExceptionInfo exception, @NonNull String pageName, @Nullable String moduleName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty resolved key falls back to the module name given at construction.
                    // The metric tag becomes module/page, e.g. "shop/detail".
                    String module = TextUtils.isEmpty(moduleName) ? ExceptionUploader.this.moduleInfo.moduleName : moduleName;
                    reportPageMetric(String.format("%s/%s", module, pageName));
                    sendToBabel(exception, pageName);
                } catch (OutOfMemoryError error) {
                    RouteLog.logError(error);
                }
            }
        });
    }

    private void reportPageMetric(String pageName) {
        // One count metric with the value 1 for each reported exception, tagged with its page.
        MetricsData metricsData = new MetricsData.MetricsDataBuilder()
                .addMetric("MTFDartException", Collections.singletonList((float) 1))
                .build();
        metricsData.putTag("pageName", pageName);
        MetricsReporter.getInstance().report(metricsData);
    }

    private void sendToBabel(ExceptionInfo exception, String pageName) {
        Map<String, Object> optional = collectDeviceInfo();
        // exceptionType is added only when it is non-empty.
        if (!TextUtils.isEmpty(exception.exceptionType)) {
            assert exception.exceptionType != null;
            optional.put("exceptionType", exception.exceptionType);
        }
        optional.put("message", exception.description);
        // The description serves as both the message and the hash value.
        optional.put("hash", exception.description);
        optional.put("lastPage", pageName);
        String channel = exception.packageName;
        // The channel comes from the stack frame's package, then from the flapModule header, and
        // is empty otherwise.
        if (TextUtils.isEmpty(channel)) { // 尝试从flap包中取channel
            channel = exception.getFlapModule();
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        assert channel != null;
        optional.put("optional_channel", channel);
        // The exception's extras go in first, so host extras overwrite any keys they share. The
        // merged map is sent as a JSON string.
        Map<String, Object> userInfo = new HashMap<>();
        if (exception.extras != null) {
            userInfo.putAll(exception.extras);
        }
        Map<String, Object> extras = routeHost.getExtras();
        if (extras != null) {
            userInfo.putAll(extras);
        }
        String routeEvents = buildRouteEvents();
        if (!TextUtils.isEmpty(routeEvents)) {
            userInfo.put("routeEvents", routeEvents);
        }
        optional.put("userInfo", new JSONObject(userInfo).toString());
        // The log body is the full message and stack trace joined by a newline.
        Log exceptionReport = new Log.Builder(exception.message + "\n" +exception.stackTrace)
                .reportChannel("fe_perf_babel_public")
                .tag("fmp")
                .optional(optional)
                .build();
        LogReporter.report(exceptionReport);
    }

    private Map<String, Object> collectDeviceInfo() {
        // A fresh map is built for each report. The pairs carrier/mccmnc and uuid/deviceId carry
        // the same value.
        Map<String, Object> info = new HashMap<>();
        Context context = routeHost.getContext();

        info.put("project", routeHost.getRouteName());
        info.put("platform", "Android");

        info.put("os", "Android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("deviceMarketingName", Build.BRAND);
        info.put("deviceModel", Build.MODEL);
        info.put("deviceManufacturer", Build.MANUFACTURER);
        info.put("deviceLevel", DeviceUtil.getDeviceLevel(context).toString());

        info.put("resolution", getResolution(context));
        info.put("carrier", getMccMnc(context));
        info.put("net", networkType(context));
        info.put("mccmnc", getMccMnc(context));

        info.put("uuid", getUuid());
        info.put("deviceId", getUuid());
        info.put("appState", appState);
        info.put("appVersion", getAppVersion(context));
        info.put("module", moduleInfo.moduleName);
        info.put("moduleVersion", moduleInfo.moduleVersion);

        String routeTag = routeHost.getRouteTag();
        if (routeTag != null) {
            info.put("userId", routeTag);
            info.put("optional_userID", routeTag);
        }
        // occurTime and uploadTime both hold the moment this map is built on the worker thread,
        // not the moment the exception was thrown.
        String now = TimeUtil.formatDateTime(System.currentTimeMillis());
        info.put("occurTime", now);
        info.put("uploadTime", now);
        info.put("lastPageTrack", PageTracker.getInstance().getLastPageTrack(true));
        // A new random guid for each report.
        info.put("guid", UUID.randomUUID().toString());
        return info;
    }

    private String networkType(Context context){
        // Maps the utility's network codes to labels. -1 gives "无" (none) and any unlisted code
        // gives "未知" (unknown).
        switch (NetworkUtils.getNetworkType(context)){
            case 1: return "wap";
            case 0: return "Wi-Fi";
            case 2: return "2G";
            case 3: return "3G";
            case 4: return "4G";
            case 5: return "5G";
            case -1: return "无";
            default: return "未知";
        }
    }

    private String getResolution(Context context) {
        // Computed once as width*height in pixels, e.g. "1080*2340", in the orientation of the
        // first call, then reused.
        if (TextUtils.isEmpty(resolution)) {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;
            resolution = screenWidth + "*" + screenHeight;
        }
        return resolution;
    }

    @SuppressLint("DefaultLocale")
    private String getMccMnc(Context context) {
        if (TextUtils.isEmpty(mccmnc)) {
            try {
                Configuration config = context.getResources().getConfiguration();
                int mcc = config.mcc;
                int mnc = config.mnc;
                // Both codes must be non-zero. Android stores a network code of 00 as 0xffff,
                // which is printed as 00. Example: mcc 310 and mnc 26 give "31026".
                if (mcc != 0 && mnc != 0) {
                    mccmnc = String.format("%03d", mcc) + String.format("%02d", mnc == 0xffff ? 0 : mnc);
                }
            } catch (Throwable e) {
                RouteLog.logError(e);
            }
        }
        // While no code is available, nothing is cached, so the lookup runs again next time and
        // returns an empty string now.
        if (mccmnc == null) {
            return "";
        }
        return mccmnc;
    }

    private String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            // The value comes from routeHost.getPageName() and is cached once it is non-empty.
            uuid = routeHost.getPageName();
        }
        if (uuid == null) {
            return "";
        }
        return uuid;
    }

    private String getAppVersion(Context context) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                // On failure appVersion stays unset, so the lookup is retried on the next report.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                appVersion = info.versionName;
            } catch (Throwable e) {
                RouteLog.logError(e);
            }
        }
        if (appVersion == null) {
            return "";
        }
        return appVersion;
    }

    synchronized void addRouteEvent(String action) {
        // When the list is full, the oldest (last) entry is dropped, so at most 10 remain. Actions
        // longer than 150 characters are cut to 150 plus "...".
        if (routeEvents.size() >= 10) {
            routeEvents.remove(routeEvents.size() - 1);
        }
        if (action.length() > 150) {
            action = action.substring(0, 150) + "...";
        }
        // Inserting at the front keeps the newest event first.
        routeEvents.add(0, action);
    }

    /**
     * Synchronized so it never reads while addRouteEvent changes the list. Events are joined
     * newest first, each followed by a newline. An empty list gives an empty string, which
     * sendToBabel leaves out.
     */
    private synchronized String buildRouteEvents() {
        StringBuilder result = new StringBuilder();
        for (String action : routeEvents) {
            result.append(action);
            result.append("\n");
        }
        return result.toString();
    }
}

/*
 * A singleton that decides which Dart exceptions get uploaded and hands them to ExceptionUploader.
 * init connects the engine's exception callback and a remote config under the key
 * mtf_exception_filter. That config's JSON supplies extra system-frame prefixes and
 * innocent_errors rules. report, onForeground and onBackground do nothing until init has run.
 * report drops an exception in three cases: its methodName was reported in the last two hours, a
 * rule marks it innocent, or the current page has no name. Otherwise it uploads the exception with
 * the page and its resolved key.
 */
package com.sankuai.mtflutter.mt_flutter_route.exception;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LruCache;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.mtflutter.mt_flutter_route.base.RouteConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.PageConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter {
    private static final ExceptionReporter instance = new ExceptionReporter();

    @NonNull
    private JSONObject config = new JSONObject();
    private ExceptionUploader uploader;
    /**
     * Maps methodName to the time of its last report in milliseconds. It holds at most 50 names
     * and evicts the least recently used one.
     */
    private final LruCache<String, Long> recentReports = new LruCache<>(50);
    private boolean initialized = false;

    public static ExceptionReporter getInstance() {
        return instance;
    }

    public void init(@NonNull RouteConfig routeHost, @NonNull ModuleInfo moduleInfo) {
        // Repeat calls return here, so the uploader and both callbacks are set up only once.
        if (initialized) {
            return;
        }
        uploader = new ExceptionUploader(routeHost, moduleInfo);
        FlutterJNI jni = FlutterRouteManager.getInstance().getFlutterJni();
        // Without an engine JNI, no Dart exceptions are captured, but the filter config is still
        // registered.
        if (jni != null) {
            jni.setExceptionCallback(new FlutterJNI.c() {
                @Override
                public void a(String exceptionMessage, String stackTrace) {
                    // Null arguments become empty strings because ExceptionInfo needs a non-null
                    // message and stack trace.
                    if (exceptionMessage == null) {
                        exceptionMessage = "";
                    }
                    if (stackTrace == null) {
                        stackTrace = "";
                    }
                    report(ExceptionInfo.create(exceptionMessage, stackTrace));
                }
            });
        }
        Horn.register("mtf_exception_filter", new HornCallback() {
            @Override
            public void onChanged(boolean isSuccess, String result) {
                // A failed fetch or an empty payload keeps the previous config. Malformed JSON is
                // logged and also leaves the previous config in place.
                if (!isSuccess || TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    config = new JSONObject(result);
                } catch (JSONException e) {
                    RouteLog.logError(e);
                }
            }
        });
        initialized = true;
    }

    /**
     * The built-in prefixes are checked first, then the config's system_prefixes array. A missing
     * or malformed array is logged and counts as no match.
     */
    boolean isSystemFrame(@NonNull String sourceLoc) {
        String[] preDefined = new String[] {
                "package:flutter/",
                "dart:",
                "package:provider/"
        };
        for (String loc : preDefined) {
            if (sourceLoc.startsWith(loc)) {
                return true;
            }
        }
        try {
            JSONArray prefixes = config.getJSONArray("system_prefixes");
            for (int i = 0; i < prefixes.length(); i++) {
                String prefix = prefixes.getString(i);
                if (sourceLoc.startsWith(prefix)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            RouteLog.logError(e);
        }
        return false;
    }

    public void report(@NonNull ExceptionInfo exception) {
        if (!initialized) {
            return;
        }
        if (!shouldReport(exception)) {
            return;
        }
        ContainerManager manager = FlutterRouteManager.getInstance().getContainerManager();
        // Reports are tied to the current page; an exception with no named page is dropped after
        // shouldReport has already recorded its time.
        PageConfig pageConfig = manager.getPageConfig(null);
        if (pageConfig == null || TextUtils.isEmpty(pageConfig.pageName)) {
            return;
        }
        String moduleFullName = manager.resolvePageKey(pageConfig, RouteReporter.getAppName());
        // The resolved key may be empty; the uploader then falls back to the module name given at
        // init.
        uploader.upload(exception, pageConfig.pageName, moduleFullName);
    }

    public void onForeground() {
        if (!initialized) {
            return;
        }
        uploader.setForeground();
    }

    public void onBackground() {
        if (!initialized) {
            return;
        }
        uploader.setBackground();
    }

    private boolean shouldReport(@NonNull ExceptionInfo exception) {
        // Throttled per methodName. Example: a report at time t blocks another at t + 1 h, but one
        // at t + 2 h passes. Innocent exceptions are checked after the throttle and don't update
        // the stored time.
        Long logTime = recentReports.get(exception.methodName);
        long timeNow = System.currentTimeMillis();
        if (logTime != null  && timeNow - logTime < TimeUnit.HOURS.toMillis(2)) {
            return false;
        }
        if (isInnocent(exception)) {
            return false;
        }
        recentReports.put(exception.methodName, timeNow);
        return true;
    }

    /**
     * Every key an entry sets (library, error, stack) must match. An entry with none of them
     * matches nothing. "library" compares exactly to exceptionType, so a null type never matches.
     * "error" is a substring of the message. "stack" is a multiline regex searched in the stack
     * trace. A JSON error or a stack value that is no valid regex ends the scan with false.
     */
    private boolean isInnocent(ExceptionInfo exception) {
        try {
            // Entries are tried in order and the first one that fully matches wins. Example:
            // {"error":"timeout"} marks any message containing "timeout".
            JSONArray errors = config.getJSONArray("innocent_errors");
            for (int i = 0; i < errors.length(); i++) {
                boolean matched = false;
                JSONObject obj = errors.getJSONObject(i);
                if (obj.has("library") && !obj.isNull("library")) {
                    String library = obj.getString("library");
                    if (!TextUtils.equals(exception.exceptionType, library)) {
                        continue;
                    }
                    matched = true;
                }
                if (obj.has("error") && !obj.isNull("error")) {
                    String error = obj.getString("error");
                    if (!exception.message.contains(error)) {
                        continue;
                    }
                    matched = true;
                }
                if (obj.has("stack") && !obj.isNull("stack")) {
                    String stack = obj.getString("stack");
                    Pattern pattern = Pattern.compile(stack, Pattern.MULTILINE);
                    if (!pattern.matcher(exception.stackTrace).find()) {
                        continue;
                    }
                    matched = true;
                }
                if (matched) {
                    return true;
                }
            }
        } catch (JSONException e) {
            RouteLog.logError(e);
        } catch (PatternSyntaxException e) {
            RouteLog.logError(e);
        }
        return false;
    }


    public void log(@NonNull String type, @NonNull String logName) {
        // Each event line reads "timestamp type name", with the timestamp in local time to the
        // second. The uploader keeps only the latest ten events.
        String now = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        String message = String.format("%s %s %s", now, type, logName);
        uploader.addRouteEvent(message);
    }

}

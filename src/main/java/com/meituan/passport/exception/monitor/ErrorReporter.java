package com.meituan.passport.exception.monitor;

import com.sankuai.meituan.skyeye.library.core.EventMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failed passport event: the event monitor's report with the failure text added to the details.
 */
public class ErrorReporter {

    public static void report(String biz, String event, String code, String message, Map<String, Object> debugInfo) {
        Map<String, Object> details = debugInfo == null ? new HashMap<String, Object>() : new HashMap<>(debugInfo);
        details.put("error_message", message);
        EventMonitor.report(biz, event, code, details);
    }
}

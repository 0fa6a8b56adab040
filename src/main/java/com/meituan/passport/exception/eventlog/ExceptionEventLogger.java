package com.meituan.passport.exception.eventlog;

import com.meituan.passport.exception.monitor.ErrorReporter;

import java.util.Map;

/**
 * Logs a failed login step under its login type; the event type is the code of the failure.
 */
public class ExceptionEventLogger {

    public static void logFailure(String biz, String loginType, String eventType, String message, Map<String, Object> params) {
        ErrorReporter.report(biz, loginType, eventType, message, params);
    }
}

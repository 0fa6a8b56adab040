/*
 * Thin logcat wrapper: log and logError take the caller's tag, while the login and SMS reports all
 * write under the fixed EPassport tag, at info for progress and at warn with the stack trace for
 * failures.
 */
package com.meituan.epassport.base.util;

import android.util.Log;

/**
 * Log of the SDK's requests; login kinds are 1 (account) and 2 (mobile).
 */
public final class Logger2 {
    private static final String TAG = "EPassport";

    private Logger2() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, Throwable error) {
        Log.w(tag, error);
    }

    /**
     * loginType is only written into the message; no value is checked.
     */
    public static void reportStart(int loginType) {
        Log.i(TAG, "login start, type " + loginType);
    }

    public static void reportSuccess(int loginType) {
        Log.i(TAG, "login success, type " + loginType);
    }

    public static void reportFailure(int loginType, Throwable error) {
        Log.w(TAG, "login failure, type " + loginType, error);
    }

    public static void reportSmsSent() {
        Log.i(TAG, "sms code sent");
    }

    public static void reportSmsFailure(Throwable error) {
        Log.w(TAG, "sms code failure", error);
    }
}

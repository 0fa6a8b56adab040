/*
 * All logging ends in one of two calls on the object returned by k.a(). logKeepAlive and logEvent
 * use the three-argument call. logWithoutExtras and logWithExtra pass null for the missing extra
 * and extraMap on to logFull, which makes the five-argument call. initSdk passes the context to
 * k.a before it records a module_init event.
 */
package com.sankuai.meituan.keepalive.log;

import android.content.Context;

import com.meituan.android.common.sniffer.d_2;
import com.meituan.android.common.sniffer.k;

public class KeepAliveLogger {
    public static void initSdk(Context context) {
        k.a(context);
        logKeepAlive("module_init", "type_init_sdk");
    }

    private static d_2 getSniffer() {
        return k.a();
    }

    public static void logKeepAlive(String category, String label) {
        logEvent("keepalive", category, label);
    }

    public static void logEvent(String businessModel, String category, String label) {
        getSniffer().a(businessModel, category, label);
    }

    public static void logWithoutExtras(String businessModel, String category, String label) {
        logWithExtra(businessModel, category, label, null);
    }

    public static void logWithExtra(String businessModel, String category, String label, String extra) {
        logFull(businessModel, category, label, extra, null);
    }

    public static void logFull(String businessModel, String category, String label, String extra, String extraMap) {
        getSniffer().a(businessModel, category, label, extra, extraMap);
    }
}

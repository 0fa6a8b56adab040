/*
 * Static wrappers over StatUtil for the customer find-account steps. A page view goes to
 * trackPageStart, or to trackView when a bid is given. Plain clicks go straight to trackClick, and
 * all variants that take a code end in the one trackClick that nests it.
 */
package com.meituan.epassport.manage.customerv2;

import android.app.Activity;

import com.meituan.epassport.base.tracking.StatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the customer find-account steps; a result code goes along as {"custom": {"result": code}}.
 */
public final class CustomerTracker {
    /**
     * The private constructor keeps the class static-only.
     */
    private CustomerTracker() {
    }

    public static void trackPageView(Activity activity, String pageInfoKey, String cid) {
        StatUtil.trackPageStart(pageInfoKey, cid);
    }

    public static void trackPageView(Activity activity, String pageInfoKey, String cid, String bid) {
        StatUtil.trackView(pageInfoKey, cid, bid);
    }

    public static void trackView(Activity activity, String pageInfoKey, String cid, String bid) {
        StatUtil.trackView(pageInfoKey, cid, bid);
    }

    public static void trackClick(Activity activity, String pageInfoKey, String cid, String bid) {
        StatUtil.trackClick(pageInfoKey, cid, bid);
    }

    /**
     * A fresh map is built on every call, so no map is shared between events.
     */
    public static void trackClick(Activity activity, String pageInfoKey, String cid, String bid, int result) {
        Map<String, Object> custom = new HashMap<>();
        custom.put("result", result);
        Map<String, Object> params = new HashMap<>();
        params.put("custom", custom);
        StatUtil.trackClick(pageInfoKey, cid, bid, params);
    }

    /**
     * Errors and events are recorded as clicks carrying the code, so only the page key, cid and
     * bid tell them apart from clicks.
     */
    public static void trackError(Activity activity, String pageInfoKey, String cid, String bid, int code) {
        trackClick(activity, pageInfoKey, cid, bid, code);
    }

    public static void trackEvent(Activity activity, String pageInfoKey, String cid, String bid, int code) {
        trackClick(activity, pageInfoKey, cid, bid, code);
    }
}

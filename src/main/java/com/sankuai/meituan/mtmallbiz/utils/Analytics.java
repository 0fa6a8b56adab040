/*
 * Each helper forwards straight to the default Statistics channel, with no checks or defaults; the
 * model events take the bid before the params and the cid last.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;

import java.util.Map;

/**
 * Writes module view and click events to the default statistics channel; the page key is the context's class.
 */
public class Analytics {

    public static void logModuleView(Context context, String cid, String bid, Map<String, Object> params) {
        Statistics.getChannel().writeModelView(context.getClass().getName(), bid, params, cid);
    }

    public static void logEvent(Context context, String cid, Map<String, Object> params) {
        // Writes a page view for the cid with the given params.
        Statistics.getChannel().writePageView(context.getClass().getName(), cid, params);
    }

    public static void logPageDisappear(Context context, String cid, Map<String, Object> params) {
        // Writes the page-disappear event for the cid.
        Statistics.getChannel().writePageDisappear(context.getClass().getName(), cid, params);
    }

    public static void logModuleClick(Context context, String cid, String bid, Map<String, Object> params) {
        Statistics.getChannel().writeModelClick(context.getClass().getName(), bid, params, cid);
    }
}

/*
 * Reports click, view, page-start and page-end analytics events. Each method first logs the event
 * when EPassportSdkManager's test-tracker flag is on. It then sends the event to a registered
 * TrackAdapter, or to the Statistics channel when no adapter exists, and drops it when neither is
 * available. The shorter trackClick, trackView and trackPageStart overloads delegate with an empty
 * parameter map.
 */
package com.meituan.epassport.base.tracking;

import android.support.annotation.NonNull;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * MV验收工具类
 */
public class StatUtil {
    /**
     * 取消自动PV
     * @param pageInfoKey
     */
    public static void disableAutoPv(@NonNull String pageInfoKey) {
        Statistics.disableAutoPVPD(pageInfoKey);
    }

    /**
     * 用户点击事件回执
     *
     * @param pageInfoKey key
     * @param cid page cid
     * @param bid event bid
     */
    public static void trackClick(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        trackClick(pageInfoKey, cid, bid, emptyParams());
    }

    /**
     * 用户点击事件回执
     *
     * @param pageInfoKey key
     * @param cid page cid
     * @param bid event bid
     * @param params other params
     */
    public static void trackClick(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid, Map<String, Object> params) {
        // This logging happens in addition to the report below, not in place of it.
        if (EPassportSdkManager.isTestTracker()) {
            Logger.log("StatUtil", String.format("Click Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if(EPassportSdkManager.getTrackAdapter() != null) {
            // The adapter takes bid before cid, the reverse of this method's parameter order, and
            // never receives the params map.
            EPassportSdkManager.getTrackAdapter().trackClick(pageInfoKey, bid, cid);
        } else if (Statistics.isInitialized()) {
            // Reached only when no adapter is registered and Statistics is initialized; events
            // sent before initialization are dropped.
            Statistics.getChannel().writeModelClick(pageInfoKey, bid, params, cid);
        }
    }

    /**
     * 用户查看事件回执
     *
     * @param pageInfoKey key
     * @param cid page cid
     * @param bid event bid
     * @param params other params
     */
    public static void trackView(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid, Map<String, Object> params) {
        if (EPassportSdkManager.isTestTracker()) {
            Logger.log("StatUtil", String.format("View Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if(EPassportSdkManager.getTrackAdapter() != null) {
            // Same bid/cid swap as trackClick, and params are again not passed to the adapter.
            EPassportSdkManager.getTrackAdapter().trackView(pageInfoKey, bid, cid);
        } else if (Statistics.isInitialized()) {
            Statistics.getChannel().writeModelView(pageInfoKey, bid, params, cid);
        }
    }

    /**
     * 用户查看事件回执
     *
     * @param pageInfoKey key
     * @param cid page cid
     * @param bid event bid
     */
    public static void trackView(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        trackView(pageInfoKey, cid, bid, emptyParams());
    }

    public static void trackPageStart(@NonNull String pageInfoKey, @NonNull String cid) {
        trackPageStart(pageInfoKey, cid, emptyParams());
    }

    /**
     * @param pageInfoKey key
     * @param cid page cid
     * @param params other params
     */
    public static void trackPageStart(@NonNull String pageInfoKey, @NonNull String cid, Map<String, Object> params) {
        if (EPassportSdkManager.isTestTracker()) {
            Logger.log("StatUtil", String.format("PageStart Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        if(EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().trackPageStart(pageInfoKey, cid);
        } else if (Statistics.isInitialized()) {
            // Registers the page key with its cid before the page view is written.
            Statistics.addPageInfo(pageInfoKey, cid);
            Statistics.getChannel().writePageView(pageInfoKey, cid, params);
        }
    }

    public static void trackPageEnd(@NonNull String pageInfoKey, @NonNull String cid) {
        if (EPassportSdkManager.isTestTracker()) {
            Logger.log("StatUtil", String.format("PageEnd Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        if(EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().trackPageEnd(pageInfoKey, cid);
        } else if (Statistics.isInitialized()) {
            // Page-end events never carry extra params; a fresh empty map is always sent.
            Statistics.getChannel().writePageDisappear(pageInfoKey, cid, emptyParams());
        }
    }

    private static Map<String, Object> emptyParams() {
        // Returns a new HashMap on every call, so entries one receiver adds stay with that event
        // only.
        return new HashMap<>();
    }
}

/*
 * Gives traffic traces empty defaults for every callback, so a subclass overrides only the ones it
 * needs.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.MetricsTrace;
import com.meituan.metrics.util.TrafficStats;

/**
 * 流量trace基类，各回调默认不做处理
 */
public class TrafficTraceBase extends MetricsTrace implements ApiTrafficCollector.RecordListener, NativeTrafficCollector.TrafficListener {

    public TrafficTraceBase(String traceName) {
        super(traceName);
    }

    /**
     * The empty string is what TrafficTraceManager stores under this trace's name when a subclass
     * gives no summary.
     */
    public Object createSummary(String currentDate, TrafficConfig config) {
        return "";
    }

    public void onCollect() {

    }

    @Override
    public void onTraffic(TrafficStats stats) {

    }

    public void onDestroy() {

    }

    @Override
    public void onRecord(TrafficRecord record, int type) {

    }

    /**
     * Called by TrafficTraceManager after a "Total" report closes out the given date.
     */
    public void onTotal(String date) {

    }
}

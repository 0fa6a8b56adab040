/*
 * Runs queued traffic messages on the processing thread: each message carries a TrafficRecord in
 * obj, and its what code picks the collector. Messages that arrive before a Context exists, or
 * that have no record, are dropped.
 */
package com.meituan.metrics.traffic;

import android.content.Context;

import com.meituan.android.common.kitefly.ThrottledLogger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.detail.TrafficDetailCollector;
import com.meituan.metrics.util.MessageProcessor;

import java.util.concurrent.ScheduledExecutorService;

public class TrafficProcessor extends MessageProcessor {

    private static final ThrottledLogger LOG = new ThrottledLogger("TrafficProcessor", 1, 60 * 1000);

    TrafficProcessor(ScheduledExecutorService processThread) {
        super(processThread);
    }

    @Override
    public void process(Message msg) {
        try {
            Context context = MetricsManager.getInstance().getContext();
            if (context == null) {
                return;
            }
            TrafficRecord record = (TrafficRecord) msg.obj;
            if (record == null) {
                return;
            }
            switch (msg.what) {
                // Codes 1000 and 1001 share one path, and the code is passed on so the API
                // collector can tell them apart.
                case 1000:
                case 1001:
                    ApiTrafficCollector.getInstance().collect(context, record, msg.what);
                    break;
                case 1002:
                    // A 1002 record without detail data is ignored.
                    if (record.detail != null) {
                        TrafficDetailCollector.getInstance().collect(record);
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable th) {
            // Any failure from a collector is reported and swallowed, so no exception leaves
            // process.
            LOG.report(th);
        }
    }
}

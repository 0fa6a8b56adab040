/*
 * Keeps process-wide lists of traffic trace listeners, sorted by which listener interfaces each
 * one implements, so callers such as TrafficTraceManager fetch only the listeners they notify.
 * register does the sorting and the getters hand back the lists.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.TraceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrafficTraceRegistry {
    /**
     * Copy-on-write lists let callers loop over listeners while others register, without locking;
     * each loop sees the list as it was when the loop started.
     */
    private final List<SummaryTrafficListener> summaryTraces = new CopyOnWriteArrayList<>();
    private final List<PageTrafficListener> pageTraces = new CopyOnWriteArrayList<>();
    private final List<NativeHostTrafficListener> nativeHostTraces = new CopyOnWriteArrayList<>();
    private final List<MtliveTrafficListener> mtliveTraces = new CopyOnWriteArrayList<>();
    private final List<ApiTrafficCollector.RecordListener> cronetTraces = new CopyOnWriteArrayList<>();
    private final List<NativeTrafficCollector.TrafficListener> pikeTraces = new CopyOnWriteArrayList<>();

    private TrafficTraceRegistry() {

    }

    private static final TrafficTraceRegistry INSTANCE = new TrafficTraceRegistry();

    public static TrafficTraceRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * 按实现的监听接口分别登记
     */
    public void register(TraceListener trace) {
        if (trace instanceof SummaryTrafficListener) {
            summaryTraces.add((SummaryTrafficListener) trace);
        }
        if (trace instanceof PageTrafficListener) {
            pageTraces.add((PageTrafficListener) trace);
        }
        if (trace instanceof NativeHostTrafficListener) {
            nativeHostTraces.add((NativeHostTrafficListener) trace);
        }
        if (trace instanceof MtliveTrafficListener) {
            mtliveTraces.add((MtliveTrafficListener) trace);
        }
        if (trace instanceof ApiTrafficCollector.RecordListener) {
            cronetTraces.add((ApiTrafficCollector.RecordListener) trace);
        }
        if (trace instanceof NativeTrafficCollector.TrafficListener) {
            pikeTraces.add((NativeTrafficCollector.TrafficListener) trace);
        }
    }

    /**
     * Each getter returns the live list rather than a copy, so changes made through it change the
     * registry.
     */
    public final List<SummaryTrafficListener> getSummaryTraces() {
        return summaryTraces;
    }

    public final List<PageTrafficListener> getPageTraces() {
        return pageTraces;
    }

    public final List<NativeHostTrafficListener> getNativeHostTraces() {
        return nativeHostTraces;
    }

    public final List<MtliveTrafficListener> getMtliveTraces() {
        return mtliveTraces;
    }

    public final List<ApiTrafficCollector.RecordListener> getCronetTraces() {
        return cronetTraces;
    }

    public final List<NativeTrafficCollector.TrafficListener> getPikeTraces() {
        return pikeTraces;
    }
}

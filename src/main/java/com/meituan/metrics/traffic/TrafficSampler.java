/*
 * Base for samplers that read cumulative per-UID counters and turn them into daily totals.
 * Subclasses take a snapshot and call accumulate, which adds the growth since the previous
 * snapshot to today's stored totals. It then keeps that snapshot as the next baseline and persists
 * both.
 */
package com.meituan.metrics.traffic;

import android.os.Process;

import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.TrafficStats;

public abstract class TrafficSampler {
    /**
     * The baseline that each new snapshot is compared against; every accumulate call replaces it.
     */
    TrafficStats lastStats;
    int uid;
    static String sysTrafficKeyPrefix = "metrics_sys_traffic_";
    static String lastTrafficStatsKey = "metrics_last_traffic_stats";

    public TrafficSampler() {
        this.uid = Process.myUid();
        this.lastStats = new TrafficStats();
    }

    protected abstract void sample(final TrafficStats newStat);

    /**
     * The key includes the current date, so each day accumulates under its own entry. For example,
     * a stored daily total of 200, a baseline total of 1000 and a new total of 1500 give 200 + 500
     * = 700.
     */
    void accumulate(final TrafficStats newStats, final TrafficStats sampledStat) {
        String traffic_key = sysTrafficKeyPrefix + TimeUtil.currentDate();
        // 读取当日已累计的流量
        TrafficStats.initFromCIP(traffic_key, sampledStat);

        // 累加本次采样相对上次采样的增量
        sampledStat.total += newStats.total - lastStats.total;
        sampledStat.rxBytes += newStats.rxBytes - lastStats.rxBytes;
        sampledStat.txBytes += newStats.txBytes - lastStats.txBytes;
        sampledStat.backgroundBytes += newStats.backgroundBytes - lastStats.backgroundBytes;
        sampledStat.foregroundBytes += newStats.foregroundBytes - lastStats.foregroundBytes;
        sampledStat.wifiBytes += newStats.wifiBytes - lastStats.wifiBytes;
        sampledStat.mobileBytes += newStats.mobileBytes - lastStats.mobileBytes;

        TrafficStats.saveToCIP(traffic_key, sampledStat);

        // The new snapshot object itself becomes the baseline, so callers must not change it
        // afterwards.
        this.lastStats = newStats;  // 本次采样作为下次计算增量的基准
        TrafficStats.saveToCIP(lastTrafficStatsKey, this.lastStats);
        TrafficStats.saveToCIP(traffic_key, sampledStat);
    }
}

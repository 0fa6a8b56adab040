/*
 * Samples this app's cumulative network traffic on Android O and later from NetworkStatsManager
 * summaries, split into Wi-Fi versus mobile and foreground versus background. The constructor
 * restores the previous sample from storage as the baseline. If that baseline is empty, it queries
 * the system once, and only then sets initialized. Each sample call queries both network types
 * into a fresh TrafficStats and hands it to the inherited accumulate, which adds the growth since
 * the baseline to today's stored totals. It then saves the result again under the dated key.
 */
package com.meituan.metrics.traffic;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.common.kitefly.ThrottledReporter;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.TrafficStats;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.O)
class NetworkStatsTrafficSampler extends TrafficSampler {
    private final NetworkStatsManager networkStatsManager;

    /**
     * A querySummary call plus its bucket loop that runs longer than this many milliseconds is
     * reported with the key "timeout". The timing uses the SNTP clock.
     */
    private final int slowQueryThresholdMs = 500;

    private final ThrottledReporter logger = new ThrottledReporter("SystemTrafficV26Plus", 1, 5 * 60 * 1000L);

    /**
     * Volatile so a thread calling sample sees the flag only after the baseline is in place. Until
     * then, sample returns without querying.
     */
    private volatile boolean initialized;

    @SuppressLint("WrongConstant")
    NetworkStatsTrafficSampler(@NonNull Context context) {
        super();

        this.networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);

        TrafficStats.initFromCIP(lastTrafficStatsKey, lastStats);
        // With a zero baseline, the first sample's delta would be the app's whole traffic history.
        // Querying now makes the first delta cover only traffic after this point.
        if (lastStats.rxBytes == 0 && lastStats.txBytes == 0) {
            long currentMs = System.currentTimeMillis();
            // Both queries share one end time, so the Wi-Fi and mobile sums cover the same
            // interval from 0 to currentMs.
            queryStats(ConnectivityManager.TYPE_WIFI, currentMs, lastStats);
            queryStats(ConnectivityManager.TYPE_MOBILE, currentMs, lastStats);
        }

        initialized = true;
    }

    private void queryStats(int type, long currentMs, TrafficStats stats) {
        long startMs = TimeUtil.currentTimeMillisSNTP();
        NetworkStats networkStats = null;
        try {
            // 查询 [0, currentMs) 区间内该网络类型的流量汇总
            networkStats = networkStatsManager.querySummary(type, null, 0, currentMs);

            // Matching buckets are added into stats rather than assigned, so the caller's object
            // sums both the Wi-Fi and the mobile call. For example, a Wi-Fi foreground bucket of
            // 100 tx and 400 rx adds 500 to total, wifiBytes and foregroundBytes.
            while (networkStats != null && networkStats.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);

                // uid comes from the base class and is this process's UID, so other apps' buckets
                // are skipped.
                if (bucket.getUid() != uid) {
                    continue;
                }

                stats.txBytes += bucket.getTxBytes();
                stats.rxBytes += bucket.getRxBytes();
                long sum = bucket.getTxBytes() + bucket.getRxBytes();

                // Every state other than STATE_FOREGROUND counts as background.
                if (bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND) {
                    stats.foregroundBytes += sum;
                } else {
                    stats.backgroundBytes += sum;
                }

                if (type == ConnectivityManager.TYPE_WIFI) {
                    stats.wifiBytes += sum;
                } else {
                    stats.mobileBytes += sum;
                }

                stats.total += sum;
            }
        } catch (Throwable e) {
            final Map<String, String> labMap = new HashMap<>();
            if (e instanceof NullPointerException) {
                labMap.put("key", "NPE");
            } else {
                labMap.put("key", "others");
            }
            logger.report(e, labMap);
        } finally {
            final long elapsedTime = TimeUtil.currentTimeMillisSNTP() - startMs;
            if (elapsedTime > slowQueryThresholdMs) {
                Map<String, String> labMap = new HashMap<>();
                labMap.put("elapsedTime", String.valueOf(elapsedTime));
                labMap.put("key", "timeout");
                logger.report(labMap);
            }

            // Closed in finally so the result is released whether iteration succeeded or threw.
            if (networkStats != null) {
                networkStats.close();
            }
        }

    }

    @Override
    public void sample(final TrafficStats newStats) {
        if (!initialized) {
            return;
        }

        // Must be a fresh object because queryStats adds into its argument. Reusing an earlier
        // snapshot would count its bytes twice.
        TrafficStats flowTmp = new TrafficStats();

        String traffic_key = sysTrafficKeyPrefix + TimeUtil.currentDate();
        long currentMs = System.currentTimeMillis();

        queryStats(ConnectivityManager.TYPE_WIFI, currentMs, flowTmp);
        queryStats(ConnectivityManager.TYPE_MOBILE, currentMs, flowTmp);

        // accumulate adds flowTmp minus the previous baseline into newStats, makes flowTmp the new
        // baseline, and persists both.
        this.accumulate(flowTmp, newStats);
        TrafficStats.saveToCIP(traffic_key, newStats);
    }
}

// Stand-in for the performance-metrics SDK's traffic counters (outside code, not served by any registry): byte
// counts kept per key in the storage stand-in, once the metrics SDK has its context.
package com.meituan.metrics.util;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.metrics.MetricsManager;

public class TrafficStats {
    public long total;
    public long rxBytes;
    public long txBytes;
    public long backgroundBytes;
    public long foregroundBytes;
    public long wifiBytes;
    public long mobileBytes;

    private static CIPStorageCenter storage() {
        Context context = MetricsManager.getInstance().getContext();
        return context == null ? null : CIPStorageCenter.instance(context, "metrics_traffic");
    }

    public static void initFromCIP(String key, TrafficStats stats) {
        CIPStorageCenter storage = storage();
        if (storage == null) {
            return;
        }
        stats.total = storage.getLong(key + ".total", 0);
        stats.rxBytes = storage.getLong(key + ".rx", 0);
        stats.txBytes = storage.getLong(key + ".tx", 0);
        stats.backgroundBytes = storage.getLong(key + ".background", 0);
        stats.foregroundBytes = storage.getLong(key + ".foreground", 0);
        stats.wifiBytes = storage.getLong(key + ".wifi", 0);
        stats.mobileBytes = storage.getLong(key + ".mobile", 0);
    }

    public static void saveToCIP(String key, TrafficStats stats) {
        CIPStorageCenter storage = storage();
        if (storage == null) {
            return;
        }
        storage.setLong(key + ".total", stats.total);
        storage.setLong(key + ".rx", stats.rxBytes);
        storage.setLong(key + ".tx", stats.txBytes);
        storage.setLong(key + ".background", stats.backgroundBytes);
        storage.setLong(key + ".foreground", stats.foregroundBytes);
        storage.setLong(key + ".wifi", stats.wifiBytes);
        storage.setLong(key + ".mobile", stats.mobileBytes);
    }
}

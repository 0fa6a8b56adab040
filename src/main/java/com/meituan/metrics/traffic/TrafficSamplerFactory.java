/*
 * Picks the sampler by SDK level: NetworkStatsManager on Android O (API 26) and later, /proc
 * parsing on earlier versions.
 */
package com.meituan.metrics.traffic;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

public class TrafficSamplerFactory {
    public static TrafficSampler create(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NetworkStatsTrafficSampler(context);
        }
        return new ProcTrafficSampler();
    }
}

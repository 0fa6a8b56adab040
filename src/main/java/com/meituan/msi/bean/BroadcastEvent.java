/*
 * Declares a nested metrics holder whose one field stores a start time as a long.
 */
package com.meituan.msi.bean;

import android.support.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class BroadcastEvent {
    // 性能打点数据
    @Keep
    public static class MetricsInfo {
        // 启动时刻
        public long startTime;
    }
}

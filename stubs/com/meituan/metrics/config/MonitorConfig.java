// Stand-in for the performance-metrics SDK's app config (outside code, not served by any registry): the values
// stamped on every report.
package com.meituan.metrics.config;

public abstract class MonitorConfig {
    public abstract String getToken();

    public abstract String getUuid();

    public abstract String getChannel();

    public abstract String getUserId();

    public boolean isDebug() {
        return false;
    }
}

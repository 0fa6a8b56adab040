// Stand-in for the performance-metrics SDK's page tag provider (outside code, not served by any registry).
package com.meituan.metrics;

import java.util.Map;

public interface MetricsTagProvider {
    Map<String, Object> getTags(String stage);
}

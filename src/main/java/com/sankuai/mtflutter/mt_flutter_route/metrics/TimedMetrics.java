/*
 * Measures one wall-clock duration in milliseconds and stores it as a single-value metric under
 * key, reusing the tags and reporting of MetricsData.
 */
package com.sankuai.mtflutter.mt_flutter_route.metrics;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimedMetrics extends MetricsData {

    // value
    private long startTime;
    private long endTime;

    // metrics key
    public String key;

    /**
     * The builder has no way to add metrics, so the map starts empty until stop fills it.
     */
    public TimedMetrics(TimedMetricsBuilder builder) {
        super(builder.metrics, builder.tags);
        this.key = builder.key;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
        // For example, a start at 1000 and a stop at 1250 store [250.0] under key. Each stop
        // overwrites the previous value, and a stop with no prior start measures from 0.
        metrics.put(key, Collections.singletonList(Float.valueOf(endTime-startTime)));
        RouteLog.logDebugWithTag("MTFlutterMonitor", "report data key = " + key + " duration = " + (float)(endTime-startTime));
    }

    public static class TimedMetricsBuilder {
        public Map<String, List<Float>> metrics = new HashMap<>();
        public Map<String, String> tags = new HashMap<>();
        public String key;

        public TimedMetricsBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public TimedMetricsBuilder addTag(String tagKey, String data) {
            RouteLog.logDebugWithTag("MTFlutterMonitor", "[setCustomerTags] key：" + tagKey + " - value: " + data);
            tags.put(tagKey, data);
            return this;
        }

        public TimedMetrics build() {
            return new TimedMetrics(this);
        }
    }
}

/*
 * Holds metric series keyed by name plus string tags, built either directly or through the nested
 * builder. When report is called, it hands itself to the MetricsReporter singleton.
 */
package com.sankuai.mtflutter.mt_flutter_route.metrics;

import com.sankuai.mtflutter.mt_flutter_route.report.MetricsReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsData {
    // metrics
    public Map<String, List<Float>> metrics;

    public Map<String, String> getTags() {
        return tags;
    }

    public Map<String, List<Float>> getMetrics() {
        return metrics;
    }

    // tags
    public Map<String, String> tags;

    /**
     * Keeps the given maps by reference, so later changes made by the caller show up in this
     * object and in report.
     */
    public MetricsData(Map<String, List<Float>> metrics, Map<String, String> tags) {
        this.metrics = metrics;
        this.tags = tags;
    }

    public MetricsData(MetricsDataBuilder builder) {
        this.tags = builder.tags;
        this.metrics = builder.metrics;
    }

    /**
     * Writes into the tags map, which after build is the same map the builder filled.
     */
    public void putTag(String key, String value) {
        this.tags.put(key, value);
    }

    public void report() {
        MetricsReporter.getInstance().report(this);
    }

    public static class MetricsDataBuilder {

        public Map<String, List<Float>> metrics = new HashMap<>();
        public Map<String, String> tags = new HashMap<>();


        /**
         * A later call with the same key replaces the earlier list.
         */
        public MetricsDataBuilder addMetric(String metricsKey, List<Float> data) {
            this.metrics.put(metricsKey, data);
            return this;
        }

        public MetricsDataBuilder addTag(String tagKey, String value) {
            tags.put(tagKey, value);
            return this;
        }

        public MetricsData build() {
            return new MetricsData(this);
        }

    }


}

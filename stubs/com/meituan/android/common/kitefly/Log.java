// Stand-in for the log-report SDK's log entry (outside code, not served by any registry).
package com.meituan.android.common.kitefly;

import java.util.HashMap;
import java.util.Map;

public class Log {
    public final String details;
    public final String reportChannel;
    public final String tag;
    public final Map<String, Object> optional;
    public final Long value;
    public final boolean localStatus;
    public final long ts = System.currentTimeMillis();

    private Log(Builder builder) {
        details = builder.details;
        reportChannel = builder.reportChannel;
        tag = builder.tag;
        optional = builder.optional;
        value = builder.value;
        localStatus = builder.localStatus;
    }

    public static class Builder {
        private final String details;
        private String reportChannel;
        private String tag;
        private Map<String, Object> optional = new HashMap<>();
        private Long value;
        private boolean localStatus;

        public Builder(String details) {
            this.details = details;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder value(long value) {
            this.value = value;
            return this;
        }

        /** Also keep the entry in the local status log. */
        public Builder lv4LocalStatus(boolean localStatus) {
            this.localStatus = localStatus;
            return this;
        }

        public Builder optional(Map<String, Object> optional) {
            this.optional = optional == null ? new HashMap<String, Object>() : new HashMap<>(optional);
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}

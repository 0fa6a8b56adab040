// Stand-in for the long-connection SDK's client configuration (outside code, not served by any registry).
package com.dianping.pike.client;

import java.util.Collections;
import java.util.Map;

public class PikeConfig {
    final String bzId;
    final String uuid;
    final Map<String, String> authParams;

    private PikeConfig(Builder builder) {
        bzId = builder.bzId;
        uuid = builder.uuid;
        authParams = builder.authParams;
    }

    public static class Builder {
        private String bzId;
        private String uuid;
        private Map<String, String> authParams = Collections.emptyMap();

        public Builder setBzId(String bzId) {
            this.bzId = bzId;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setAuthParams(Map<String, String> authParams) {
            this.authParams = authParams;
            return this;
        }

        public PikeConfig build() {
            return new PikeConfig(this);
        }
    }
}

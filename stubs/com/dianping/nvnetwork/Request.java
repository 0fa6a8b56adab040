// Stand-in for the NV network SDK's request (outside code, not served by any registry).
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final String traceId;

    private Request(Builder b) {
        url = b.url;
        method = b.method;
        headers = b.headers;
        input = b.input;
        traceId = b.traceId != null ? b.traceId : UUID.randomUUID().toString();
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public String traceId() {
        return traceId;
    }

    public Builder newBuilder() {
        Builder b = new Builder().url(url).method(method).input(input);
        b.headers.putAll(headers);
        b.traceId = traceId;
        return b;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final HashMap<String, String> headers = new HashMap<>();
        private InputStream input;
        private String traceId;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

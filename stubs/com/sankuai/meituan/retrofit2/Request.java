// Stand-in for the Retrofit fork's request (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    private final String url;
    private final String method;
    private final List<o> headers;
    private final RequestBody body;

    private Request(Builder b) {
        url = b.url;
        method = b.method;
        headers = Collections.unmodifiableList(new ArrayList<>(b.headers));
        body = b.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<o> headers() {
        return headers;
    }

    /** The last value of the named header (names match without regard to case), or null. */
    public String header(String name) {
        String value = null;
        for (o h : headers) {
            if (h.a().equalsIgnoreCase(name)) {
                value = h.b();
            }
        }
        return value;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        Builder b = new Builder().url(url).method(method, body);
        b.headers.addAll(headers);
        return b;
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        private final List<o> headers = new ArrayList<>();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new o(name, value));
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

/*
 * Supplies a RawResponse for a request that is blocked instead of sent. It carries the request
 * URL, a fixed code and reason, and a body with zero length.
 */
package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.o;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.List;

/**
 * 请求被限流时直接返回的响应
 */
public class ThrottledResponse implements RawResponse {

    private final String url;
    private final int    code;
    private final String reason;

    /**
     * Only the URL varies between instances. Every instance reports code 10 and the same reason
     * text, so every blocked request looks the same apart from its URL.
     */
    public ThrottledResponse(String url) {
        this.url = url;
        this.code = 10;
        this.reason = "Requests are too frequent";
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String reason() {
        return reason;
    }

    @Override
    public ResponseBody body() {
        // Each call makes a new EmptyBody whose length is 0 and whose content type and stream are
        // null.
        return new EmptyBody();
    }

    @Override
    public List<o> headers() {
        return null;
    }

    static final class EmptyBody extends ResponseBody {

        @Override
        public long contentLength() {
            return 0;
        }

        @Override
        public String contentType() {
            return null;
        }

        @Override
        public InputStream source() {
            return null;
        }
    }
}

// Stand-in for the Retrofit fork's response (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * This has no errorBody() or raw(), unlike Retrofit's Response.
 */
public final class Response<T> {
    private final RawResponse raw;
    private final T body;

    Response(RawResponse raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public int code() {
        return raw.code();
    }

    public String message() {
        return raw.reason();
    }

    public List<o> headers() {
        return raw.headers();
    }

    public boolean isSuccessful() {
        return raw.code() >= 200 && raw.code() < 300;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code() + ", message=" + message() + ", url=" + raw.url() + "}";
    }
}

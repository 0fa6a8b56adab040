// Stand-in for the Retrofit fork's raw response (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.o;

import java.util.List;

public interface RawResponse {
    String url();

    int code();

    String reason();

    List<o> headers();

    ResponseBody body();

    static RawResponse create(final String url, final int code, final String reason, final List<o> headers,
            final ResponseBody body) {
        return new RawResponse() {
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
            public List<o> headers() {
                return headers;
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }
}

// Stand-in for the Retrofit fork's response body (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public abstract class ResponseBody {
    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    public static ResponseBody create(final String contentType, final byte[] bytes) {
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public InputStream source() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }
}

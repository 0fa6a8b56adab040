// Stand-in for the NV network SDK's response (outside code, not served by any registry).
package com.dianping.nvnetwork;

import java.util.Map;
import java.util.TreeMap;

public class Response {
    private final int statusCode;
    private final int httpCode;
    private final byte[] result;
    private final Map<String, String> headers;
    private final Object error;

    private Response(a_2 b) {
        statusCode = b.statusCode;
        httpCode = b.httpCode;
        result = b.result;
        headers = b.headers;
        error = b.error;
    }

    /** The status as the interceptors left it (they may put a business code here). */
    public int statusCode() {
        return statusCode;
    }

    /** The HTTP status the server sent, or 0 when no answer came. */
    public int httpCode() {
        return httpCode;
    }

    public byte[] result() {
        return result;
    }

    /** Header names match without regard to case, as in HTTP. */
    public Map<String, String> headers() {
        return headers;
    }

    public Object error() {
        return error;
    }

    public boolean isSuccess() {
        return error == null && httpCode > 0;
    }

    public a_2 newBuilder() {
        a_2 b = new a_2().c(statusCode).httpCode(httpCode).a(result).a(error);
        b.headers.putAll(headers);
        return b;
    }

    /** The builder: a(int) and c(int) both set the status, a(Object) the error, a(byte[]) the body, a() builds. */
    public static class a_2 {
        private int statusCode;
        private int httpCode;
        private byte[] result;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private Object error;

        public a_2 a(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public a_2 c(int statusCode) {
            return a(statusCode);
        }

        public a_2 httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public a_2 a(byte[] result) {
            this.result = result;
            return this;
        }

        public a_2 a(Object error) {
            this.error = error;
            return this;
        }

        public a_2 header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Response a() {
            return new Response(this);
        }
    }
}

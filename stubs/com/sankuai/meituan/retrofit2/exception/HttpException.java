// Stand-in for the Retrofit fork's HTTP error (outside code, not served by any registry): a non-2xx answer.
package com.sankuai.meituan.retrofit2.exception;

import com.sankuai.meituan.retrofit2.Response;

public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
    }

    public int code() {
        return code;
    }
}

/*
 * Generic envelope parsed from each answer; success depends only on whether an error object is
 * present, so an answer that carries both error and data is still a failure.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

/**
 * Envelope of every sign-in service answer: {"data": ..., "error": {"code", "message"}}; no error means success.
 */
@Keep
public class EPassportApiResponse<T> {
    private T data;
    private Error error;

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Falls back when there is no error or its message is null or empty, e.g. error {code 5,
     * message ""} gives fallback.
     */
    public String getStatusMessage(String fallback) {
        return error == null || TextUtils.isEmpty(error.message) ? fallback : error.message;
    }

    @Keep
    public static class Error {
        public int code;
        public String message;
    }
}

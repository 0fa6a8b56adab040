package com.meituan.passport.result;

/**
 * Receives the result of a passport request.
 */
public interface ResultCallback<T> {

    void onSuccess(T data);
}

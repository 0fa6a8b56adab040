package com.meituan.epassport.base;

/**
 * A screen that takes the answer of its one request.
 */
public interface ResponseView<R> {
    void onResult(R result);
}

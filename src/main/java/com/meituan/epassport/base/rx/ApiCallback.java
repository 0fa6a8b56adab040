package com.meituan.epassport.base.rx;

/**
 * Callers take a result under onNext or onResponse; onNext hands on to onResponse, so the one a
 * caller overrides is the one that runs.
 */
public interface ApiCallback<T> {
    default void onNext(T result) {
        onResponse(result);
    }

    default void onResponse(T result) {
    }

    void onError(Throwable e);
}

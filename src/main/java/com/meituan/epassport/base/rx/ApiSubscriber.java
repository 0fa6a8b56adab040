package com.meituan.epassport.base.rx;

import rx.Subscriber;

/**
 * Hands each result and the error of a request to an ApiCallback.
 */
public class ApiSubscriber<T> extends Subscriber<T> {
    private final ApiCallback<T> callback;

    public ApiSubscriber(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(T t) {
        callback.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onCompleted() {
    }
}

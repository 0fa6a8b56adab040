package com.meituan.epassport.base.rx;

public interface ApiCallback<T> {
    void onNext(T result);

    void onError(Throwable e);
}

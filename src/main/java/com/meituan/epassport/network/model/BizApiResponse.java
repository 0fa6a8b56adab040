package com.meituan.epassport.network.model;

/**
 * A successful answer of the older API, carrying its data.
 */
public class BizApiResponse<T> {
    private final T data;

    public BizApiResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

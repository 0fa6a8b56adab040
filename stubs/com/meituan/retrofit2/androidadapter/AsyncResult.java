// Stand-in for the Retrofit fork's Android-adapter load result (outside code, not served by any registry): the
// loaded data or the failure.
package com.meituan.retrofit2.androidadapter;

public final class AsyncResult<D> {
    public final D data;
    public final Throwable error;

    private AsyncResult(D data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <D> AsyncResult<D> success(D data) {
        return new AsyncResult<>(data, null);
    }

    public static <D> AsyncResult<D> failure(Throwable error) {
        return new AsyncResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}

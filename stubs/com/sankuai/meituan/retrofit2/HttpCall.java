// Part of the Retrofit fork stand-in (outside code): one call of a service method, run through the interceptors
// and the call factory; enqueue runs it on a worker thread and answers on the main thread, unless it was canceled.
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpCall<T> implements Call<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "retrofit-call");
        t.setDaemon(true);
        return t;
    });
    private final ServiceMethod method;
    private final Object[] args;
    private volatile boolean canceled;

    HttpCall(ServiceMethod method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    /**
     * Running execute more than once, or after enqueue, is allowed here; Retrofit throws
     * IllegalStateException for a call that was already executed.
     */
    @Override
    public Response<T> execute() throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        Request request = method.toRequest(args);
        return parse(new Chain(0, request).proceed(request));
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Response<T> response;
            try {
                response = execute();
            } catch (final Throwable t) {
                main.post(() -> {
                    if (!canceled) {
                        callback.onFailure(this, t);
                    }
                });
                return;
            }
            // After cancel, this stub drops the answer. Retrofit's Android callback executor
            // instead calls onFailure with an IOException.
            main.post(() -> {
                if (!canceled) {
                    callback.onResponse(this, response);
                }
            });
        });
    }

    @Override
    public Call<T> clone() {
        return new HttpCall<>(method, args);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    /** Only 2xx answers with content go through the converter; the others have no body. */
    @SuppressWarnings("unchecked")
    private Response<T> parse(RawResponse raw) throws IOException {
        // A non-2xx body is dropped here, so no error body is left, unlike Retrofit, which keeps
        // it as errorBody().
        int code = raw.code();
        if (code < 200 || code >= 300 || code == 204 || code == 205 || raw.body() == null) {
            return new Response<>(raw, null);
        }
        return new Response<>(raw, (T) (method.responseConverter == null ? raw.body() : method.responseConverter.convert(raw.body())));
    }

    private final class Chain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse proceed(Request next) throws IOException {
            if (index < method.retrofit().interceptors.size()) {
                return method.retrofit().interceptors.get(index).intercept(new Chain(index + 1, next));
            }
            return method.retrofit().callFactory.get(next).execute();
        }
    }
}

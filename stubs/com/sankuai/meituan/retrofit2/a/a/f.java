// Stand-in for the Retrofit fork's RxJava call adapter factory (outside code, not served by any registry):
// Observable<T> emits the body (a non-2xx answer is an HttpException), Observable<Response<T>> the response.
package com.sankuai.meituan.retrofit2.a.a;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;
import rx.Scheduler;

public final class f extends CallAdapter.Factory {
    private final Scheduler scheduler;

    private f(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static f a() {
        return new f(null);
    }

    public static f a(Scheduler scheduler) {
        return new f(scheduler);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (!(returnType instanceof ParameterizedType) || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            return null;
        }
        Type inner = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        final boolean wantsResponse = inner instanceof ParameterizedType
                && ((ParameterizedType) inner).getRawType() == Response.class;
        final Type bodyType = wantsResponse ? ((ParameterizedType) inner).getActualTypeArguments()[0] : inner;
        return new CallAdapter<Object>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public Object adapt(final Call<Object> call) {
                Observable<Object> observable = Observable.fromCallable(() -> {
                    Response<Object> response = call.clone().execute();
                    if (wantsResponse) {
                        return response;
                    }
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    return response.body();
                });
                return scheduler == null ? observable : observable.subscribeOn(scheduler);
            }
        };
    }
}

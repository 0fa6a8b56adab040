// Stand-in for the Retrofit fork's call adapter (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface CallAdapter<T> {
    /** The type the converter produces, e.g. JsonObject for Observable<JsonObject>. */
    Type responseType();

    Object adapt(Call<T> call);

    abstract class Factory {
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}

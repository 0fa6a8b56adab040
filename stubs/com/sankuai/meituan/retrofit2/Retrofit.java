// Stand-in for the Retrofit fork's Retrofit (outside code, not served by any registry): turns an annotated
// interface into HTTP calls made through the call factory, after the interceptors in the order added.
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Retrofit {
    final String baseUrl;
    final com.sankuai.meituan.retrofit2.h.a_2.a_3 callFactory;
    final List<Interceptor> interceptors;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> adapterFactories;
    private final Map<Method, ServiceMethod> methods = new ConcurrentHashMap<>();

    private Retrofit(Builder b) {
        baseUrl = b.baseUrl;
        callFactory = b.callFactory;
        interceptors = new ArrayList<>(b.interceptors);
        converterFactories = new ArrayList<>(b.converterFactories);
        adapterFactories = new ArrayList<>(b.adapterFactories);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // Default interface methods are not special-cased here, so one without an HTTP annotation
        // throws; Retrofit calls the default method instead.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            ServiceMethod sm = methods.computeIfAbsent(method, m -> new ServiceMethod(this, m));
            return sm.adapt(args == null ? new Object[0] : args);
        });
    }

    CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        // No match gives null and a raw call here, where Retrofit falls back to its built-in call
        // adapter and throws only when none fits.
        return null;
    }

    Converter<ResponseBody, ?> responseConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        // Retrofit's built-in converters also cover Void and ResponseBody; here only ResponseBody
        // is handled, in ServiceMethod, so Void throws without a factory.
        throw new IllegalArgumentException("No converter for " + type);
    }

    Converter<?, RequestBody> requestConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("No converter for " + type);
    }

    public static final class Builder {
        private String baseUrl;
        private com.sankuai.meituan.retrofit2.h.a_2.a_3 callFactory;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(com.sankuai.meituan.retrofit2.h.a_2.a_3 factory) {
            this.callFactory = factory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<? extends Interceptor> list) {
            interceptors.addAll(list);
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null || callFactory == null) {
                throw new IllegalStateException("baseUrl and callFactory are required");
            }
            return new Retrofit(this);
        }
    }
}

/*
 * Builds one process-wide Retrofit instance and hands out interface proxies created from it,
 * caching one proxy per interface class. Retrofit sends its calls through the shared
 * SwitchableCallFactory from CallFactoryProvider. It decodes bodies with the Gson-backed converter
 * from ConverterFactoryHolder and runs ParamsInterceptor, HostInterceptor and
 * MtRetrofitInterceptor. The cacheEnabled flag is not read when a request executes. It is pushed
 * into the shared call factory on every getService call, so disableCache or enableCache takes
 * effect from the next getService call onward.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.MtRetrofitInterceptor;
import com.meituan.epassport.base.network.interceptor.HostInterceptor;
import com.meituan.epassport.base.network.interceptor.ParamsInterceptor;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.schedulers.Schedulers;

public class ApiServiceFactory {

    private static volatile ApiServiceFactory instance;
    private final ConcurrentHashMap<Class<?>, Object> serviceCache = new ConcurrentHashMap<>();
    private final AtomicBoolean cacheEnabled = new AtomicBoolean(true);
    private final Retrofit retrofit;

    private ApiServiceFactory() {
        // Built once in the constructor, so the base URL, converter, io-scheduler call adapter and
        // interceptor order stay fixed for the life of the singleton.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://account.example")
                .callFactory(CallFactoryProvider.getCallFactory())
                .addConverterFactory(ConverterFactoryHolder.INSTANCE.getConverterFactory())
                .addCallAdapterFactory(com.sankuai.meituan.retrofit2.a.a.f.a(Schedulers.io()))
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(new HostInterceptor())
                .addInterceptor(new MtRetrofitInterceptor()).build();
    }

    public static ApiServiceFactory getInstance() {
        if (instance == null) {
            synchronized (ApiServiceFactory.class) {
                if (instance == null) {
                    instance = new ApiServiceFactory();
                }
            }
        }
        return instance;
    }

    public <T> T getService(Class<T> service) {
        // Two racing threads may each create a proxy here, but putIfAbsent keeps only the first,
        // so every caller gets the same cached object for a given class.
        if (!serviceCache.containsKey(service)) {
            serviceCache.putIfAbsent(service, createService(service));
        }
        // NV is chosen only when cacheEnabled is false and NVGlobal reports it is initialized;
        // after disableCache with NV not yet initialized, OkHttp stays in use. The call factory is
        // shared, so this also reroutes calls from proxies handed out earlier.
        CallFactoryProvider.getCallFactory().setUseNvNetwork(!cacheEnabled.get() && NVGlobal.isInit());
        return (T) serviceCache.get(service);
    }

    private <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * requests go through the NV network service once it is initialized
     */
    public void disableCache() {
        cacheEnabled.compareAndSet(true, false);
    }

    /**
     * requests go through the OkHttp call factory again
     */
    public void enableCache() {
        cacheEnabled.compareAndSet(false, true);
    }
}

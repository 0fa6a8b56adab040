/*
 * Holds one process-wide Retrofit as an enum singleton. The static block builds it once, when the
 * enum class loads. It uses an OkHttpClient whose builder gets a NetworkInterceptor, the base URL
 * MapUtils.HOST_URL, a Gson converter and a RequestInterceptor. create() turns API interfaces into
 * proxies that share this configuration.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求Retrofit服务,单例模式
 */

public enum RetrofitService {
    INSTANCE;

    /**
     * This is assigned only in the static block, which runs before INSTANCE can be used, so
     * create() always sees it set.
     */
    private static Retrofit retrofit;

    static {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .a(true)
                .a(new NetworkInterceptor())
                .a();

        retrofit = new Retrofit.Builder()
                .baseUrl(MapUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new RequestInterceptor())
                .callFactory(OkHttp3CallFactory.create(okHttpClient))
                .build();
    }

    //创建Retrofit网络请求类
    public <T> T create(@NonNull Class<T> service) {
        // Each proxy sends its requests through the same client and interceptors.
        return retrofit.create(service);
    }
}

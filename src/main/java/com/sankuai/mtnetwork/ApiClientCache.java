/*
 * Keeps one RetrofitServiceImpl per baseUrl for the life of the process and builds it on the first
 * request. When appKey is non-empty and the service loader is initialized, the first
 * InterceptorProvider service found under that appKey supplies extra interceptors for the new
 * client.
 */
package com.sankuai.mtnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.u;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求客户端缓存，baseUrl -> serviceImpl
 *
 */
public class ApiClientCache {

    private static Map<String, RetrofitServiceImpl> clients = new HashMap<>();

    public static synchronized RetrofitServiceImpl getClient(Context context, String appKey, String baseUrl) {
        RetrofitServiceImpl retrofitService = null;
        // The cache key is baseUrl alone, so a later caller with the same baseUrl but another
        // appKey gets the client built with the first caller's interceptors.
        if (clients.containsKey(baseUrl)) {
            retrofitService = clients.get(baseUrl);
        }
        if (retrofitService == null) {
            List<u> interceptors = null;
            if (!TextUtils.isEmpty(appKey) && com.sankuai.meituan.serviceloader.ServiceLoader.isInitialized()) {
                List services = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(InterceptorProvider.class, appKey,
                        new Object[0]);
                if(!ListUtils.isEmpty(services)
                        && services.get(0) != null) {
                    interceptors  = ((InterceptorProvider) services.get(0)).getInterceptors();
                }
            }
            retrofitService = RetrofitServiceImpl.create(context, baseUrl, interceptors);
            clients.put(baseUrl, retrofitService);
        }
        return retrofitService;
    }
}

/*
 * Rewrites the host part of each request URL to a server chosen from the network-config value,
 * keeping scheme, path and query unchanged. If the URL cannot be rebuilt, the exception is printed
 * and the original request goes on untouched.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import android.net.Uri;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.mtmallbiz.AppEnv;

import rx.Observable;

/**
 * 用于统一管理HOST
 */
public class HostInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(a_2 chain) {
        final Request request = chain.a();
        try {
            // Example: with value 3, a URL whose path is /api/x?id=1 becomes one on the staging
            // host with the same /api/x?id=1.
            String newUrl = Uri.parse(request.url())
                    .buildUpon()
                    .authority(resolveHost())
                    .build()
                    .toString();
            return chain.a(request.newBuilder().url(newUrl).build());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return chain.a(request);
    }

    /**
     * Value 4 and any unlisted value select production, 3 selects staging, 1 selects QA; each call
     * reads the current value.
     */
    private String resolveHost() {
        if (AppEnv.NetworkConfig.getThreadCount() == 4) {
            return "prod.mall.example"; // release
        } else if (AppEnv.NetworkConfig.getThreadCount() == 3) {
            return "staging.mall.example"; // st
        } else if (AppEnv.NetworkConfig.getThreadCount() == 1) {
            return "qa.mall.example"; // test
        } else {
            return "prod.mall.example";
        }
    }
}

/*
 * Rewrites each outgoing request URL to the scheme and host held in ServerConfig, keeping path and
 * query, so an environment switch takes effect from the next request on.
 */
package com.meituan.epassport.base.network.interceptor;

import android.net.Uri;

import com.meituan.epassport.base.network.ServerConfig;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Sends each request to the scheme and host the environment setting chose.
 */
public class HostInterceptor implements Interceptor {
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Uri url = Uri.parse(request.url());
        String target = url.buildUpon()
                .scheme(ServerConfig.INSTANCE.getScheme())
                .encodedAuthority(ServerConfig.INSTANCE.getHost())
                .build().toString();
        return chain.proceed(request.newBuilder().url(target).build());
    }
}

/*
 * Sits in the request chain and asks its UrlThrottler whether a request's URL is limited. A
 * request that is not limited proceeds down the chain. A limited one never reaches chain.proceed:
 * it either throws TrafficLimitException or returns a ThrottledResponse, as chosen by the
 * throttler's throttled flag.
 */
package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.trafficcontroller.exception.TrafficLimitException;
import com.sankuai.meituan.trafficcontroller.strategy.UrlThrottler;

import java.io.IOException;

public class TrafficInterceptor implements Interceptor {

    private UrlThrottler throttler = new UrlThrottler();

    /**
     * Exposes the instance this interceptor checks, so a strategy set on it applies to later
     * requests.
     */
    public UrlThrottler getThrottler() {
        return throttler;
    }

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        boolean shouldThrottle = false;
        try {
            shouldThrottle = throttler.shouldThrottle(request.url());
        } catch (Exception e) {
            // 判断出错时不限流
        }
        if (shouldThrottle) {
            if (throttler.isThrottled()) {
                throw new TrafficLimitException();
            }
            return new ThrottledResponse(request.url());
        }
        return chain.proceed(request);
    }
}

/*
 * Tests that TrafficInterceptor, given a strategy of URLs with a maximum count per period, lets
 * matching requests through until the limit is reached and then answers with a local response of
 * code 10 that carries the request URL. A fake chain counts how many requests actually reach
 * proceed, and URLs outside the strategy are not counted against it. A second test shows that a
 * new strategy applies to a URL whose requests have already been counted.
 */
package com.sankuai.meituan.trafficcontroller;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrafficInterceptorTest {
    /**
     * Counts the requests that reached the chain, as opposed to those answered locally.
     */
    private int sent;

    private RawResponse call(TrafficInterceptor interceptor, final String url) throws IOException {
        final Request request = new Request.Builder().url(url).build();
        return interceptor.intercept(new Interceptor.Chain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse proceed(Request r) {
                sent++;
                // Answers every request that reaches it with 200, without any network access.
                return RawResponse.create(r.url(), 200, "OK", null, null);
            }
        });
    }

    @Test
    public void requestsPastTheLimitGetTheLocalReplyAndOtherUrlsPass() throws IOException {
        TrafficInterceptor interceptor = new TrafficInterceptor();
        interceptor.getThrottler().setStrategy(pollLimit(2));

        assertEquals(200, call(interceptor, "https://api.example/poll?a=1").code());
        assertEquals(200, call(interceptor, "https://api.example/poll?a=2").code());
        // This is the third matching request within the minute, so it goes past maxCount 2. The
        // three requests are counted together even though their query strings differ.
        RawResponse throttled = call(interceptor, "https://api.example/poll?a=3");
        assertEquals(10, throttled.code());
        assertEquals("https://api.example/poll?a=3", throttled.url());
        assertEquals(200, call(interceptor, "https://api.example/other").code());
        // 3 is the two allowed polls plus the other URL; the throttled request never reached
        // proceed.
        assertEquals(3, sent);
    }

    @Test
    public void newLimitsApplyToUrlsAlreadyChecked() throws IOException {
        TrafficInterceptor interceptor = new TrafficInterceptor();
        interceptor.getThrottler().setStrategy(pollLimit(1));
        assertEquals(200, call(interceptor, "https://api.example/poll?a=1").code());

        interceptor.getThrottler().setStrategy(pollLimit(3));
        // Under the old limit of 1 this second poll would be throttled; with the new limit of 3 it
        // passes.
        assertEquals(200, call(interceptor, "https://api.example/poll?a=2").code());
    }

    /** At most maxCount requests to https://api.example/poll a minute. */
    private static TrafficStrategy pollLimit(int maxCount) {
        TrafficStrategy strategy = new TrafficStrategy();
        strategy.urls = Collections.singletonList("https://api.example/poll");
        strategy.maxCount = maxCount;
        // A window of 60 000 ms, which is one minute.
        strategy.periodMillis = 60_000;
        return strategy;
    }
}

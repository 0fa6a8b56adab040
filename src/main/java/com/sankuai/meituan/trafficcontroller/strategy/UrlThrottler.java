/*
 * Decides per URL whether to limit requests, using one TrafficStrategy whose URL prefixes select
 * which URLs are checked at all. A URL is tried against the prefixes in order, and the first hit
 * yields a UrlState cached by that prefix; its isLimited answer is the result, and unmatched URLs
 * are never limited. Both public entry points are synchronized, so checking a URL and replacing
 * the strategy do not interleave.
 */
package com.sankuai.meituan.trafficcontroller.strategy;

import android.text.TextUtils;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限流策略
 */
public class UrlThrottler {

    protected volatile List<TrafficStrategy> strategies;
    /**
     * 为 true 时被限流的请求抛出异常，否则返回限流响应
     */
    protected volatile boolean throttled;

    /**
     * URL监听器
     */
    protected volatile ThrottleListener listener;

    /**
     * Keyed by the matching prefix rather than the full URL, so all URLs under one prefix share a
     * single state.
     */
    protected volatile Map<String, UrlState> urlStates = new HashMap<>();

    public boolean isThrottled() {
        return throttled;
    }

    /**
     * 检查当前URL是否需要限流
     */
    public synchronized boolean shouldThrottle(String url) {
        boolean result = false;
        UrlState urlState = getUrlState(url);
        // 不在策略中的URL不限流
        if (urlState != null) {
            result = urlState.isLimited();
            notifyListener(url, result);
        }
        return result;
    }

    /**
     * 更新限流策略
     *
     * @param strategy 限流策略
     */
    public synchronized void setStrategy(TrafficStrategy strategy) {
        if (strategy == null) {
            return;
        }
        // The list is created on first use. Clearing it makes a new strategy replace the old one
        // instead of adding to it, and clearing urlStates drops states built from the old
        // strategy.
        if (strategies == null) {
            strategies = new ArrayList<>();
        }
        strategies.clear(); // 只保留一个策略
        strategies.add(strategy);
        urlStates.clear();
    }

    /**
     * The first match wins: with prefixes "/a" then "/a/b", the URL "/a/b/c" gets the state for
     * "/a". Returns null for an empty URL or when no strategy is set.
     */
    protected UrlState getUrlState(String url) {
        UrlState result = null;
        if (TextUtils.isEmpty(url) || strategies == null || strategies.isEmpty()) {
            return result;
        }
        for (TrafficStrategy strategy : strategies) {
            if (strategy != null && strategy.urls != null) {
                for (String urlPrefix : strategy.urls) {
                    if (matchesUrl(url, urlPrefix)) {
                        UrlState urlState = urlStates.get(urlPrefix);
                        // States are cached by prefix. setStrategy discards them, so a prefix
                        // gets a new UrlState built from the current strategy.
                        if (urlState == null) {
                            urlState = new UrlState(strategy);
                            urlStates.put(urlPrefix, urlState);
                        }
                        return urlState;
                    }
                }
            }
        }
        return result;
    }

    protected boolean matchesUrl(String url, String urlPrefix) {
        // An empty or null prefix matches nothing, rather than matching every URL.
        return !TextUtils.isEmpty(urlPrefix) && url.startsWith(urlPrefix);
    }

    /**
     * isMatch carries the limiting result. The listener only hears about URLs that matched a
     * prefix.
     */
    protected void notifyListener(String url, boolean isMatch) {
        if (listener != null) {
            listener.onUrlChecked(url, isMatch);
        }
    }

    public interface ThrottleListener {
        void onUrlChecked(String realUrl, boolean isMatch);
    }

}

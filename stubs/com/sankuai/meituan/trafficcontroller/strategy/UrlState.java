// Stand-in for the traffic-controller SDK's per-prefix request counter (outside code, not served by any registry).
package com.sankuai.meituan.trafficcontroller.strategy;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import java.util.ArrayDeque;

class UrlState {
    private final TrafficStrategy strategy;
    private final ArrayDeque<Long> times = new ArrayDeque<>();

    UrlState(TrafficStrategy strategy) {
        this.strategy = strategy;
    }

    /** Counts one request; true when it goes past maxCount within the last periodMillis. */
    boolean isLimited() {
        long now = System.currentTimeMillis();
        while (!times.isEmpty() && now - times.peekFirst() >= strategy.periodMillis) {
            times.pollFirst();
        }
        if (times.size() >= strategy.maxCount) {
            return true;
        }
        times.addLast(now);
        return false;
    }
}

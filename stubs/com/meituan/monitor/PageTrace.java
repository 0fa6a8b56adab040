// Stand-in for the monitoring SDK's page trace (outside code, not served by any registry): per
// business, the stack of pages open now and the count of pages created.
package com.meituan.monitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class PageTrace {
    private static final Map<String, PageTrace> traces = new HashMap<>();

    private final Deque<String> pages = new ArrayDeque<>();
    private int createdCount;

    public static synchronized PageTrace get(String business) {
        PageTrace trace = traces.get(business);
        if (trace == null) {
            trace = new PageTrace();
            traces.put(business, trace);
        }
        return trace;
    }

    public synchronized void push(String page) {
        pages.push(page);
    }

    public synchronized void pop() {
        pages.poll();
    }

    public synchronized void recordPageCreated() {
        createdCount++;
    }
}

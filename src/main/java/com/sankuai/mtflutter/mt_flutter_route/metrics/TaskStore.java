/*
 * Declares a concurrent map from tag to TimedMetrics behind a private constructor.
 */
package com.sankuai.mtflutter.mt_flutter_route.metrics;

import java.util.concurrent.ConcurrentHashMap;

public class TaskStore {
    private final ConcurrentHashMap<String, TimedMetrics> tasks = new ConcurrentHashMap<>();

    private TaskStore(){

    }
}

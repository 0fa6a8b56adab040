/*
 * Process-wide registry that times named steps. A TimedMetrics is registered under a tag, start
 * and end record its timestamps, and finish removes it and reports it. Calls for an unregistered
 * tag do nothing, so register must come first for a duration to be sent.
 */
package com.sankuai.mtflutter.mt_flutter_route.metrics;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import java.util.concurrent.ConcurrentHashMap;

public class StepMonitor {

    private final ConcurrentHashMap<String, TimedMetrics> tasks = new ConcurrentHashMap<String, TimedMetrics>();


    private static volatile StepMonitor instance;

    private StepMonitor(){

    }

    public static StepMonitor getInstance(){
        if (instance == null){
            synchronized (StepMonitor.class){
                if (instance == null){
                    instance = new StepMonitor();
                }
            }
        }
        return instance;
    }

    public void register(String taskTag, TimedMetrics timedMetrics) {
        // contains checks values, not keys, so this only skips a TimedMetrics already stored under
        // some tag. A new one under an existing tag replaces the old one.
        if (!tasks.contains(timedMetrics)) {
            tasks.put(taskTag, timedMetrics);
        }
    }

    public void start(String taskTag) {
        if (!tasks.containsKey(taskTag)) {
            return;
        }
        RouteLog.logDebug("reportStartStep taskTag = " + taskTag);
        tasks.get(taskTag).start();
    }

    public void end(String taskTag) {
        if (!tasks.containsKey(taskTag)) {
            return;
        }
        RouteLog.logDebugWithTag("MTFlutterMonitor", "reportEndStep taskTag = " + taskTag +"time = " + System.currentTimeMillis());
        tasks.get(taskTag).stop();
    }

    public void finish(String taskTag){
        if (!tasks.containsKey(taskTag)) {
            return;
        }
        // Removing before reporting means a second finish for the same tag is ignored.
        TimedMetrics timedMetrics = tasks.remove(taskTag);
        RouteLog.logDebugWithTag("MTFlutterMonitor", "report taskTag = " + taskTag);
        timedMetrics.report();
    }
}

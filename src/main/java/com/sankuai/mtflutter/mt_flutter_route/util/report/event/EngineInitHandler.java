/*
 * Times engine initialization. A begin event registers a timed metric under the step key and
 * starts it. The matching end event then ends and finishes that same step, so each end must follow
 * its begin.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.metrics.StepMonitor;
import com.sankuai.mtflutter.mt_flutter_route.metrics.TimedMetrics;

public class EngineInitHandler implements EventHandler {
    @Override
    public ReportEvent.EventType getEventType() {
        return ReportEvent.EventType.ENGINE_INIT_TIME;
    }

    @Override
    public void handle(ReportEvent reportEvent) {
        // Names other than the two cases below are ignored. The name must not be null, because a
        // string switch on null throws.
        switch (reportEvent.name) {
            case "ENGINE_INIT_BEGIN":
                TimedMetrics timedMetrics = new TimedMetrics.TimedMetricsBuilder()
                        .setKey("MTFEngineLoadTime")
                        .addTag("pageName", RouteReporter.getAppName())
                        .build();
                StepMonitor.getInstance().register("engineInitTime", timedMetrics);
                StepMonitor.getInstance().start("engineInitTime");
                break;
            case "ENGINE_INIT_END":
                StepMonitor.getInstance().end("engineInitTime");
                StepMonitor.getInstance().finish("engineInitTime");
                break;
        }
    }
}

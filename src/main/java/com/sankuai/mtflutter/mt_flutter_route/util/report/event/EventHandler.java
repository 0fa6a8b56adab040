/*
 * Each handler declares one event type and processes events of it.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

interface EventHandler {
    ReportEvent.EventType getEventType();
    void handle(ReportEvent event);
}

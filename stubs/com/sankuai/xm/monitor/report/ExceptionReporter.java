// Stand-in for the IM SDK's exception reporter (outside code, not served by any registry).
package com.sankuai.xm.monitor.report;

public class ExceptionReporter {
    public static void report(String module, String where, Throwable error) {
        MonitorReporter.reportException(module, where, error);
    }
}

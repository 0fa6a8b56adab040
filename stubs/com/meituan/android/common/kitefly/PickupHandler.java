// Stand-in for the log-report SDK's pickup command handler (outside code, not served by any registry): a pickup
// command names the tags whose kept logs the server asks for; they are sent again on the "pickup" channel.
package com.meituan.android.common.kitefly;

import com.meituan.android.common.report.LogReporter;

import java.util.Arrays;
import java.util.List;

class PickupHandler {
    static void handle(String pickup) {
        List<String> tags = Arrays.asList(pickup.split(","));
        for (Log log : LogReporter.getLogs()) {
            if (tags.contains(log.tag) && !"pickup".equals(log.reportChannel)) {
                LogReporter.report(new Log.Builder(log.details).reportChannel("pickup").tag(log.tag)
                        .optional(log.optional).build());
            }
        }
    }
}

// Stand-in for the location SDK's sniffer reporter (outside code, not served by any registry): forwards each event to
// the sniffer stand-in as a failure of the "locate" business.
package com.meituan.android.common.locate.monitor.sniffer;

import com.meituan.android.common.sniffer.Sniffer;

public class SnifferReporter {
    public static class SnifferEvent {
        final String module;
        final String type;
        final String description;
        final String log;

        public SnifferEvent(String module, String type) {
            this(module, type, "", "");
        }

        public SnifferEvent(String module, String type, String description, String log) {
            this.module = module;
            this.type = type;
            this.description = description;
            this.log = log;
        }
    }

    public static void report(SnifferEvent event) {
        Sniffer.getInstance().reportFailureWithLog("locate", event.module, event.type, event.description, event.log);
    }
}

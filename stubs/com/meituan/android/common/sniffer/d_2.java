// Stand-in for the sniffer SDK's reporter interface (outside code, not served by any registry).
package com.meituan.android.common.sniffer;

public interface d_2 {
    /** Logs a normal event. */
    void a(String business, String module, String type);

    /** Logs a normal event with its extra text and extra map (as JSON). */
    void a(String business, String module, String type, String extra, String extraMap);
}

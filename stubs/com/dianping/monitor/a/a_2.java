// Stand-in for the monitoring SDK's global flags (outside code, not served by any registry).
package com.dianping.monitor.a;

public class a_2 {
    public static boolean DEBUG;
}

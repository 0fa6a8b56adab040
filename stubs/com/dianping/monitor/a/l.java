// Stand-in for the monitoring SDK's metric builder interface (outside code, not served by any registry).
package com.dianping.monitor.a;

import java.util.List;

public interface l {
    /** Adds a tag. */
    l a(String key, String value);

    /** Adds the values of a metric. */
    l a(String name, List<Float> values);

    /** Sends the tags and values gathered so far. */
    void a();
}

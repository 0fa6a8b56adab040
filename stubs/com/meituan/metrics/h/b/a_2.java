// Stand-in for the performance-metrics SDK's custom metric base (outside code, not served by any registry).
package com.meituan.metrics.h.b;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.Map;

public abstract class a_2 {
    /** Formats metric values with two decimals. */
    protected final DecimalFormat a = new DecimalFormat("0.00");
    /** When the metric was made. */
    protected final long f_3 = System.currentTimeMillis();
    private final String type;
    private final String key;

    public a_2(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public String getType() {
        return type;
    }

    /** The metric's key. */
    public String b() {
        return key;
    }

    /** Extra details sent with the metric. */
    public abstract Map<String, Object> e();

    /** Whether the metric holds a usable value. */
    public abstract boolean m();

    /** The metric's value. */
    public abstract double i();

    /** Writes the metric entries. */
    public abstract void a(JSONObject json) throws JSONException;

    /** The largest value the metric can have. */
    public abstract int f();
}

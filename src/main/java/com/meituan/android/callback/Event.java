/*
 * Mutable data carrier holding a type, a tag and an extras map.
 */
package com.meituan.android.callback;

import java.util.Map;

public class Event {

    public String type;

    public String tag;
    public Map<String, Object> extras;
}

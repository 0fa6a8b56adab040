// Stand-in for the IM SDK's connection manager listeners (outside code, not served by any registry).
package com.sankuai.xm.e;

import com.sankuai.xm.e.b.g;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private final List<g> listeners = new CopyOnWriteArrayList<>();

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(g listener) {
        listeners.add(listener);
    }

    public List<g> listeners() {
        return listeners;
    }
}

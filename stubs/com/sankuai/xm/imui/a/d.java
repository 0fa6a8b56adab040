// Stand-in for the IM SDK's send listener registry, keyed by session (outside code, not served by any registry).
package com.sankuai.xm.imui.a;

import com.sankuai.xm.imui.session.c.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
    private static final d INSTANCE = new d();
    private final Map<String, List<b>> listeners = new HashMap<>();

    public static d a() {
        return INSTANCE;
    }

    public synchronized void a(String sessionKey, b listener) {
        List<b> list = listeners.get(sessionKey);
        if (list == null) {
            listeners.put(sessionKey, list = new ArrayList<>());
        }
        list.add(listener);
    }

    public synchronized void b(String sessionKey, b listener) {
        List<b> list = listeners.get(sessionKey);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized List<b> get(String sessionKey) {
        List<b> list = listeners.get(sessionKey);
        return list == null ? new ArrayList<b>() : new ArrayList<>(list);
    }
}

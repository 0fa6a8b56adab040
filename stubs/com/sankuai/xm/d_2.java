// Stand-in for the IM SDK's data message centre (outside code, not served by any registry): hands the
// pass-through messages the IM client receives to the registered listeners.
package com.sankuai.xm;

import com.sankuai.xm.a.a.b;
import com.sankuai.xm.a.c.a_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private final List<a_2.a_3> listeners = new CopyOnWriteArrayList<>();

    public static d_2 d() {
        return INSTANCE;
    }

    public void a(a_2.a_3 listener) {
        listeners.add(listener);
    }

    public void dispatch(List<b> messages, boolean isOffline) {
        for (a_2.a_3 listener : listeners) {
            listener.a(messages, isOffline);
        }
    }
}

// Stand-in for the IM SDK's data message processor (outside code, not served by any registry).
package com.sankuai.xm.a.c;

import com.sankuai.xm.a.a.b;

import java.util.List;

public class a_2 {
    /** Listener of pass-through data messages. */
    public interface a_3 {
        void a(int msgStatus, b message);

        void a(List<b> messages, boolean isOffline);
    }
}

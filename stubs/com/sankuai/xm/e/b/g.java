// Stand-in for the IM SDK's connection listener (outside code, not served by any registry).
package com.sankuai.xm.e.b;

import com.sankuai.xm.e.a.c;

public interface g {
    void a(int status);

    void a(boolean isKickOff);

    void a(c session);

    void a(int type, byte[] data);

    void a(long uid, int reason);
}

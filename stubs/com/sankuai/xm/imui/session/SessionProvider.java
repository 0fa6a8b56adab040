// Stand-in for the IM SDK's chat screen factory (outside code, not served by any registry).
package com.sankuai.xm.imui.session;

public interface SessionProvider {
    SessionFragment createSessionFragment();
}

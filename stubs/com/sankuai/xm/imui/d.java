// Stand-in for the IM SDK's chat UI state under the name the app uses (outside code, not served by any registry).
package com.sankuai.xm.imui;

import com.sankuai.xm.im.session.SessionId;

public class d extends IMUIManager {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** The open session. */
    public SessionId g() {
        return getSessionId();
    }
}

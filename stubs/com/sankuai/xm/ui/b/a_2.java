// Stand-in for the IM SDK's draft of a session (outside code, not served by any registry).
package com.sankuai.xm.ui.b;

import com.sankuai.xm.im.session.SessionId;

public class a_2 {
    private final SessionId sessionId;
    private final CharSequence text;
    private final long time;

    public a_2(SessionId sessionId, CharSequence text, long time) {
        this.sessionId = sessionId;
        this.text = text;
        this.time = time;
    }

    public CharSequence a() {
        return text;
    }

    public long b() {
        return time;
    }

    public SessionId c() {
        return sessionId;
    }
}

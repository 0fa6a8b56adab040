// Stand-in for the IM SDK's session entry: last message and unread count (outside code, not served by any registry).
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.SessionId;

public class a_2 {
    private n message;
    private String key;
    private int unread;

    public a_2() {
    }

    public a_2(n message, int unread) {
        a(message);
        a(SessionId.a(message).g());
        this.unread = unread;
    }

    public void a(n lastMessage) {
        message = lastMessage;
    }

    public void a(String sessionKey) {
        key = sessionKey;
    }

    public n a() {
        return message;
    }

    public String b() {
        return key;
    }

    public int c() {
        return unread;
    }

    public SessionId d() {
        return SessionId.a(message);
    }
}

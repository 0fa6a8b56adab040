// Stand-in for the IM SDK's session display model (outside code, not served by any registry).
package com.sankuai.xm.ui.a;

public class a_2 {
    /** Summary of the last message. */
    public String p;

    public static a_2 a(com.sankuai.xm.im.session.entry.a_2 session) {
        a_2 model = new a_2();
        model.p = b(session);
        return model;
    }

    public static String b(com.sankuai.xm.im.session.entry.a_2 session) {
        return session == null || session.a() == null ? "" : session.a().getSummary();
    }
}

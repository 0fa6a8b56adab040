// Stand-in for the IM SDK's send listener of a session (outside code, not served by any registry).
package com.sankuai.xm.imui.session.c;

import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.message.bean.q;

public interface b {
    /** Before sending; true stops the send. */
    boolean a(n message);

    /** Sent. */
    void b(n message);

    /** Not sent. */
    void a(n message, int code);

    /** The message's status changed. */
    void b(n message, int status);

    /** Upload progress of a media message. */
    void a(q message, double progress, double speed);
}

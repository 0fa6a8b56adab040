// Stand-in for the IM SDK's message type the app handles (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

import java.util.Map;

public abstract class n extends IMMessage {
    protected n(int msgType) {
        super(msgType);
    }

    /** Adds send options that travel with the message. */
    public void a(Map<String, Object> options) {
        getOptions().putAll(options);
    }
}

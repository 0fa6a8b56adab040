// Stand-in for the IM SDK's list message under its readable name (outside code, not served by any registry).
package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.message.bean.n;

public class UIMessage<T extends n> extends b<T> {
    public UIMessage(T message) {
        super(message);
    }

    public T getMessage() {
        return a();
    }
}

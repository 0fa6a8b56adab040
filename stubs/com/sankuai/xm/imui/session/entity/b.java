// Stand-in for the IM SDK's message as the chat list shows it (outside code, not served by any registry).
package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.n;

public class b<T extends n> {
    private final T message;

    public b(T message) {
        this.message = message;
    }

    public T a() {
        return message;
    }

    /** Side of the list: 1 left (received), 2 right (sent). */
    public int g() {
        return message.getDirection() == IMMessage.DIRECTION_OUT ? 2 : 1;
    }
}

// Stand-in for the IM SDK's message view types (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view;

import com.sankuai.xm.im.message.bean.n;

public class MsgViewType {
    public static final int TEXT = 1;
    public static final int GENERAL = 16;

    public static int a(n message) {
        switch (message.getMsgType()) {
            case 1:
                return TEXT;
            case 17:
                return GENERAL;
            default:
                return message.getMsgType();
        }
    }
}

// Stand-in for the IM SDK's general message under the name the app uses (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

public class m extends GeneralMessage {
    public m(int type, byte[] data, String summary) {
        super(type, data, summary);
    }

    /** Business type. */
    public int b() {
        return getType();
    }

    /** Payload. */
    public byte[] a() {
        return getData();
    }
}

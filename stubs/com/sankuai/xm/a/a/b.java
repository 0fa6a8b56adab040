// Stand-in for the IM SDK's pass-through data message (outside code, not served by any registry).
package com.sankuai.xm.a.a;

public class b {
    private final long msgId;
    private final byte[] data;

    public b(long msgId, byte[] data) {
        this.msgId = msgId;
        this.data = data;
    }

    public long a() {
        return msgId;
    }

    /** Payload. */
    public byte[] d() {
        return data;
    }
}

// Stand-in for the IM SDK's user card query (outside code, not served by any registry).
package com.sankuai.xm.im.vcard;

public class VCardRequest {
    public final long uid;
    public final int type;
    public final short channel;

    public VCardRequest(long uid, int type, short channel) {
        this.uid = uid;
        this.type = type;
        this.channel = channel;
    }
}

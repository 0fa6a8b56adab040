// Stand-in for the IM SDK's general (business card) message (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

public class GeneralMessage extends n {
    private final int type;
    private final byte[] data;
    private final String summary;

    public GeneralMessage(int type, byte[] data, String summary) {
        super(17);
        this.type = type;
        this.data = data;
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getSummary() {
        return summary;
    }
}

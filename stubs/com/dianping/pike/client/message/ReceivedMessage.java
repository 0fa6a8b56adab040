// Stand-in for the long-connection SDK's received message (outside code, not served by any registry).
package com.dianping.pike.client.message;

public class ReceivedMessage {
    private final String bzId;
    private final long timeout;
    private final String messageId;
    private final byte[] message;

    public ReceivedMessage(String bzId, long timeout, String messageId, byte[] message) {
        this.bzId = bzId;
        this.timeout = timeout;
        this.messageId = messageId;
        this.message = message;
    }

    public String getBzId() {
        return bzId;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getMessage() {
        return message;
    }
}

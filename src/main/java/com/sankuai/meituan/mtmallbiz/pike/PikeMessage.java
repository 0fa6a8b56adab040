/*
 * Plain holder for one received push message, built by PikeConnectionMonitor and serialized to
 * JSON through its getters. @Keep stops these members from being stripped or renamed, so the JSON
 * field names stay as written.
 */
package com.sankuai.meituan.mtmallbiz.pike;

import android.support.annotation.Keep;

@Keep
public class PikeMessage {

    private String bzId;
    private long timeout;
    //消息id
    private String messageId;
    //消息内容
    private byte[] message;

    public PikeMessage(String bzId, long timeout, String messageId, byte[] message) {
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

// Stand-in for the IM SDK's message base (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

import java.util.HashMap;
import java.util.Map;

public abstract class IMMessage {
    public static final int DIRECTION_OUT = 1;
    public static final int DIRECTION_IN = 2;
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_SUCCESS = 5;
    public static final int STATUS_FAIL = 4;

    private final int msgType;
    private long msgId;
    private String msgUuid;
    private int msgStatus;
    private int category;
    private int pubCategory;
    private long chatId;
    private long peerUid;
    private long fromUid;
    private long toUid;
    private String fromName;
    private String groupName;
    private String extension;
    private short peerAppId;
    private short channel;
    private int direction;
    private long sts;
    private long cts;
    private final Map<String, Object> options = new HashMap<>();

    protected IMMessage(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() { return msgType; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public String getMsgUuid() { return msgUuid; }
    public void setMsgUuid(String msgUuid) { this.msgUuid = msgUuid; }
    public int getMsgStatus() { return msgStatus; }
    public void setMsgStatus(int msgStatus) { this.msgStatus = msgStatus; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public int getPubCategory() { return pubCategory; }
    public void setPubCategory(int pubCategory) { this.pubCategory = pubCategory; }
    public long getChatId() { return chatId; }
    public void setChatId(long chatId) { this.chatId = chatId; }
    public long getPeerUid() { return peerUid; }
    public void setPeerUid(long peerUid) { this.peerUid = peerUid; }
    public long getFromUid() { return fromUid; }
    public void setFromUid(long fromUid) { this.fromUid = fromUid; }
    public long getToUid() { return toUid; }
    public void setToUid(long toUid) { this.toUid = toUid; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getGroupName() { return groupName; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public short getPeerAppId() { return peerAppId; }
    public void setPeerAppId(short peerAppId) { this.peerAppId = peerAppId; }
    public short getChannel() { return channel; }
    public void setChannel(short channel) { this.channel = channel; }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public long getSts() { return sts; }
    public void setSts(long sts) { this.sts = sts; }
    public long getCts() { return cts; }
    public void setCts(long cts) { this.cts = cts; }
    public Map<String, Object> getOptions() { return options; }

    /** Text shown for the message in lists and notifications. */
    public abstract String getSummary();
}

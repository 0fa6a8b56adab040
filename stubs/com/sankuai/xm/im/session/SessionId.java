// Stand-in for the IM SDK's session id (outside code, not served by any registry): chat id (the pub account),
// sub chat id (the buyer), category, peer app id and channel.
package com.sankuai.xm.im.session;

import com.sankuai.xm.im.message.bean.IMMessage;

public class SessionId {
    private final long chatId;
    private final long subChatId;
    private final int category;
    private final short peerAppId;
    private final short channel;

    private SessionId(long chatId, long subChatId, int category, short peerAppId, short channel) {
        this.chatId = chatId;
        this.subChatId = subChatId;
        this.category = category;
        this.peerAppId = peerAppId;
        this.channel = channel;
    }

    public static SessionId obtain(long chatId, long subChatId, int category, short peerAppId, short channel) {
        return new SessionId(chatId, subChatId, category, peerAppId, channel);
    }

    public static SessionId create(long chatId, long subChatId, int category, short peerAppId, short channel) {
        return obtain(chatId, subChatId, category, peerAppId, channel);
    }

    /** The session a message belongs to. */
    public static SessionId a(IMMessage message) {
        return obtain(message.getChatId(), message.getPeerUid(), message.getCategory(), message.getPeerAppId(),
                message.getChannel());
    }

    public long getChatId() {
        return chatId;
    }

    public long a() {
        return chatId;
    }

    public long getSubChatId() {
        return subChatId;
    }

    public long b() {
        return subChatId;
    }

    public int getCategory() {
        return category;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    /** Key of the session, unique per id. */
    public String g() {
        return chatId + "_" + subChatId + "_" + category + "_" + peerAppId + "_" + channel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionId && g().equals(((SessionId) o).g());
    }

    @Override
    public int hashCode() {
        return g().hashCode();
    }

    @Override
    public String toString() {
        return "SessionId{" + g() + "}";
    }
}

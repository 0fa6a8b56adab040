// Stand-in for the IM SDK's per-chat-type extension settings (outside code, not served by any registry).
package com.sankuai.xm.im;

public class c_2 {
    public enum b {
        PEER_CHAT,
        GROUP_CHAT,
        PUB_CHAT
    }

    /** Settings of one chat type; defaults keep drafts and read receipts on. */
    public static class a_2 {
        public boolean draftEnabled = true;
        public boolean receiptEnabled = true;
    }
}

/*
 * Public-field holder for one chat draft: chat and peer ids, text and time.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.support.annotation.Keep;

@Keep
public class IMDraftMessage {
    public long chat_id;
    public long peer_uid;
    public String draft;
    public double time;
}

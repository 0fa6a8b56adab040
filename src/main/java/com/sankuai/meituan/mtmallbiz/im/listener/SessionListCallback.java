package com.sankuai.meituan.mtmallbiz.im.listener;

import com.sankuai.meituan.mtmallbiz.im.chat.IMDraftMessage;

import java.util.List;

/**
 * A callback that receives a list of session entries together with a list of drafts, tagged with
 * an int seq value.
 */
public interface SessionListCallback {
    void onGetSessions(int seq, List<com.sankuai.xm.im.session.entry.a_2> sessionList, List<IMDraftMessage> draftList);
}

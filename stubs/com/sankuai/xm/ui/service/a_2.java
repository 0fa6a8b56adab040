// Stand-in for the IM SDK's draft service (outside code, not served by any registry): keeps the text left in
// a session's input box.
package com.sankuai.xm.ui.service;

import android.text.TextUtils;

import com.sankuai.xm.im.session.SessionId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private final Map<SessionId, com.sankuai.xm.ui.b.a_2> drafts = new LinkedHashMap<>();

    /** All drafts. */
    public synchronized List<com.sankuai.xm.ui.b.a_2> K_() {
        return new ArrayList<>(drafts.values());
    }

    public synchronized void save(SessionId sessionId, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            drafts.remove(sessionId);
        } else {
            drafts.put(sessionId, new com.sankuai.xm.ui.b.a_2(sessionId, text.toString(), System.currentTimeMillis()));
        }
    }

    public synchronized CharSequence get(SessionId sessionId) {
        com.sankuai.xm.ui.b.a_2 draft = drafts.get(sessionId);
        return draft == null ? null : draft.a();
    }
}

// Stand-in for the IM SDK's UI manager (outside code, not served by any registry): keeps the set-up the app
// hands it and opens a chat screen for a session.
package com.sankuai.xm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.VCardProvider;
import com.sankuai.xm.im.vcard.h;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;

import java.util.HashMap;
import java.util.Map;

public class IMUIManager {
    Context context;
    final Map<Short, Integer> themes = new HashMap<>();

    public static IMUIManager getInstance() {
        return a_2.a();
    }

    public void setVCardProvider(short channel, VCardProvider provider) {
        h.a().register(channel, provider);
    }

    /** Opens the chat screen; -1 when the SDK has not been initialised. */
    public int startSession(Context ctx, SessionId sessionId, SessionProvider provider, SessionParams params) {
        if (context == null) {
            return -1;
        }
        Integer theme = themes.get(sessionId.getChannel());
        com.sankuai.xm.imui.d.a().open(sessionId, provider, params, theme == null ? 0 : theme);
        Intent intent = new Intent(ctx, SessionActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        return 0;
    }
}

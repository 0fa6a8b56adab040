// Stand-in for the IM SDK's chat UI state (outside code, not served by any registry): the session whose chat
// screen is open, with its screen provider, parameters and theme.
package com.sankuai.xm.imui;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;

public class IMUIManager {
    private SessionId sessionId;
    private SessionProvider provider;
    private SessionParams params;
    private int theme;

    public static IMUIManager getInstance() {
        return d.a();
    }

    public void open(SessionId id, SessionProvider sessionProvider, SessionParams sessionParams, int themeStyle) {
        sessionId = id;
        provider = sessionProvider;
        params = sessionParams == null ? new SessionParams() : sessionParams;
        theme = themeStyle;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public SessionProvider getProvider() {
        return provider;
    }

    public SessionParams getParams() {
        return params;
    }

    public int getTheme() {
        return theme;
    }
}

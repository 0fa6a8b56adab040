// Stand-in for the IM SDK's chat screen parameters (outside code, not served by any registry).
package com.sankuai.xm.imui.session.entity;

import android.content.Context;

import com.sankuai.xm.imui.d;

public class SessionParams {
    private boolean showTime = true;

    /** Parameters of the open chat screen. */
    public static SessionParams a(Context context) {
        SessionParams params = d.a().getParams();
        return params == null ? new SessionParams() : params;
    }

    /** Whether each message shows its time. */
    public void a(boolean show) {
        showTime = show;
    }

    public boolean isShowTime() {
        return showTime;
    }
}

// Stand-in for the push SDK's notification customiser (outside code, not served by any registry).
package com.dianping.base.push.pushservice;

import android.app.Notification;

public interface b_2 {
    Notification.Builder a(Notification.Builder builder);
}

// Stand-in for the push SDK's own long-connection channel (outside code, not served by any registry).
package com.dianping.i;

import android.content.Context;

import com.dianping.base.push.pushservice.PushChannel;

public class a_2 extends PushChannel {
    public a_2() {
        super("dppush");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }
}

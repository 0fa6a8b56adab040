// Stand-in for the push SDK's base of a vendor push channel (outside code, not served by any registry).
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.Build;

public abstract class PushChannel {
    private final String name;

    protected PushChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A vendor channel serves only its maker's devices. */
    public boolean isSupported(Context context) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name);
    }
}

// Stand-in for the privacy SDK's provider base (outside code, not served by any registry): keeps the app context
// and the caller's strategy token.
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;

public abstract class BaseProvider {
    protected Context appContext;
    protected final String strategy;

    public BaseProvider(Context context, String strategy) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.strategy = strategy;
    }
}

// Stand-in for the location SDK's locator base (outside code, not served by any registry).
package com.meituan.android.common.locate.strategy;

import android.content.Context;

public abstract class BaseLocator<T> {
    protected final Context context;

    protected BaseLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void onLocation(T location);
}

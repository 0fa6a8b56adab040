// Stand-in for the shared SDK bootstrapper (outside code, not served by any registry): keeps the app context
// the SDKs share and how long their deferred start waits.
package com.sankuai.meituan.init;

import android.content.Context;

public final class SdkInitializer {
    private static volatile Context appContext;
    private static volatile long deferDelayMillis;

    private SdkInitializer() {
    }

    public static void init(Context context, long delayMillis) {
        appContext = context.getApplicationContext();
        deferDelayMillis = delayMillis;
    }
}

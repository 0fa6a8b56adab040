// Stand-in for the shark push SDK's facade (outside code, not served by any registry).
package com.dianping.j.a;

import android.util.Log;

public class h {

    private static volatile boolean debug;

    /** Switches the SDK's debug mode, in which it logs what it does. */
    public static void c(boolean debug) {
        h.debug = debug;
        Log.d("SharkPush", "debug " + debug);
    }
}

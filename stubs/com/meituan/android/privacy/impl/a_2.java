// Stand-in for the privacy SDK's app-state tracker (outside code, not served by any registry): background use of
// sensitive APIs is judged by this state.
package com.meituan.android.privacy.impl;

public class a_2 {
    private static volatile boolean foreground;

    /** The app came to the foreground. */
    public static void a() {
        foreground = true;
    }

    /** The app went to the background. */
    public static void b() {
        foreground = false;
    }

    public static boolean isForeground() {
        return foreground;
    }
}

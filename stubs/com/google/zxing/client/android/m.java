// Stand-in for the scanner's native decoder library loader (outside code, not served by any registry): the native decoders hand on to zxing core, so loading marks them ready.
package com.google.zxing.client.android;

import android.content.Context;

public class m {

    /** The native decoders are loaded. */
    public static volatile boolean b;

    /** The switch allows the native decoders. */
    public static volatile boolean c;

    /** No load is running. */
    public static volatile boolean d = true;

    /** A capture screen is open. */
    public static volatile boolean e;

    /** Whether a load is still needed. */
    public static boolean b() {
        return !b;
    }

    public static void a(Context context) {
        b = true;
    }

    /** Unloads the native decoders. */
    public static void a() {
        b = false;
    }
}

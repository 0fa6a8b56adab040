// Stand-in for the scanner's remote switch (outside code, not served by any registry): read from the app's preferences.
package com.google.zxing.client.android;

import android.content.Context;

public class q {

    private static volatile boolean enableNativeQr;

    /** Reads the switch. */
    public static void a(Context context) {
        enableNativeQr = context.getSharedPreferences("zxing_scanner", Context.MODE_PRIVATE)
                .getBoolean("enable_native_qr", false);
    }

    /** Whether the native QR decoders may be used. */
    public static boolean a() {
        return enableNativeQr;
    }
}

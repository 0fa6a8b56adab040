// Stand-in for the common utils' device id helper (outside code, not served by any registry).
package com.sankuai.common.utils;

import android.content.Context;
import android.provider.Settings;

public class n {
    /** The device's Android id. */
    public static String b(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

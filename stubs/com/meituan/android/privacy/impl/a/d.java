// Stand-in for the privacy SDK's switch holder (outside code, not served by any registry).
package com.meituan.android.privacy.impl.a;

public class d {
    private static volatile e switches;

    public static void a(e config) {
        switches = config;
    }

    public static e a() {
        return switches;
    }
}

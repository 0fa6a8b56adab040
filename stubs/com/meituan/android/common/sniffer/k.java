// Stand-in for the sniffer SDK's entry point (outside code, not served by any registry).
package com.meituan.android.common.sniffer;

import android.content.Context;

public class k {
    public static void a(Context context) {
        Sniffer.getInstance().init(context);
    }

    public static d_2 a() {
        return Sniffer.getInstance();
    }
}

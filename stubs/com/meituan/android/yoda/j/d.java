// Stand-in for the verification SDK's plugin registry under its short name (outside code, not served by any
// registry).
package com.meituan.android.yoda.j;

import com.meituan.android.yoda.plugins.YodaPluginManager;

public class d extends YodaPluginManager {
    private static final d instance = new d();

    public static d b() {
        return instance;
    }
}

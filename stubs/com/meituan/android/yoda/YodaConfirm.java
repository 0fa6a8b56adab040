// Stand-in for the verification SDK's entry point (outside code, not served by any registry). Only the members the
// risk interceptor calls so far: whether the SDK can take over a request that needs verification, and its version.
package com.meituan.android.yoda;

public class YodaConfirm {
    private static final String VERSION = "1.0.0";

    /** The stand-in always has its verification page at hand. */
    public static boolean isInterceptReady() {
        return true;
    }

    public static String getVersion() {
        return VERSION;
    }
}

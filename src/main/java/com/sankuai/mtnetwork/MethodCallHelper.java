package com.sankuai.mtnetwork;

import io.flutter.plugin.common.MethodCall;

public class MethodCallHelper {

    /**
     * Runs first for every request, before any argument is read.
     */
    public static void check(MethodCall call) {
        // the call's arguments are not validated
    }
}

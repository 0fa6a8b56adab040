package com.sankuai.mtnetwork;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Separate from Flutter's own handler type. MtNetworkPlugin forwards "request" calls to it.
 */
public interface MethodCallHandler {

    /**
     * Handles a call from Flutter
     *
     * @param call   A Dart {@link MethodCall}.
     * @param result A {@link MethodChannel.Result} to respond to the call.
     */
    void onMethodCall(MethodCall call, MethodChannel.Result result);
}

// Stand-in for the Flutter engine's platform channel (outside code, not served by any registry):
// "SystemNavigator.pop" from the Dart side goes to the platform handler set last.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PlatformChannel {

    public interface PlatformMessageHandler {
        void popSystemNavigator();
    }

    private PlatformMessageHandler handler;

    public PlatformChannel(BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/platform").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (handler != null && "SystemNavigator.pop".equals(call.method)) {
                    handler.popSystemNavigator();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.handler = handler;
    }
}

/*
 * Registers the Flutter channel mtmb_flutter_auth and answers every incoming call with
 * notImplemented. The channel sits in a static field exposed by getChannel, so native code can
 * call into Dart through it. That field is null before attach and after detach, so callers of
 * getChannel must check for null.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterAuthPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "mtmb_flutter_auth");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (null != channel) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    public static MethodChannel getChannel() {
        return channel;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        result.notImplemented();
    }
}

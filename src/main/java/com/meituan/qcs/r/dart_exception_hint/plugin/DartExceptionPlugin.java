/*
 * Flutter plugin that opens the "dart_exception_hint" method channel. For each "dartException"
 * call it passes the "exceptionMsg" argument to the shared hint queue, but only while the library
 * is enabled.
 */
package com.meituan.qcs.r.dart_exception_hint.plugin;

import android.support.annotation.NonNull;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionHint;
import com.meituan.qcs.r.dart_exception_hint.ui.HintQueue;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExceptionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so only the channel from the latest engine attachment is kept; detaching clears it
     * and removes its handler.
     */
    private static MethodChannel channel;
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "dartException":
                if (DartExceptionHint.isEnabled()) {
                    // 处理异常日志 具体代码
                    String exceptionMsg = (String) call.argument("exceptionMsg");
                    HintQueue.getInstance().enqueue(exceptionMsg);
                }
                // Replies true whether or not the hint was queued, so the Dart side gets the same
                // answer when the library is switched off.
                result.success(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "dart_exception_hint");
        // The handler is a fresh plugin instance; onMethodCall reads no instance fields, so any
        // instance handles calls the same way.
        channel.setMethodCallHandler(new DartExceptionPlugin());

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }
}

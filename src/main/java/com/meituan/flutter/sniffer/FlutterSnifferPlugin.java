/*
 * Bridges a Flutter method channel named "mt_flutter_sniffer" to the native Sniffer reporting
 * singleton. Attaching to an engine creates the channel and registers this object as its handler,
 * and detaching unregisters it, so calls arrive only between those two events. Calls are
 * dispatched by method name to an initialisation acknowledgement, failure reporting or success
 * reporting, each answered with "success"; any other name gets notImplemented.
 */
package com.meituan.flutter.sniffer;

import android.util.Log;

import com.meituan.android.common.sniffer.Sniffer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterSnifferPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine, so it is null outside that
     * window.
     */
    private MethodChannel channel;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initWithConfiguration")) {
            result.success("success");
        } else if (call.method.equals("reportException")) {
            String business = (String) call.argument("business");
            String module = (String) call.argument("module");
            String type = (String) call.argument("type");
            String description = (String) call.argument("description");
            String log = (String) call.argument("log");
            // Picks the most detailed Sniffer call the arguments allow; without a description, any
            // log argument is ignored.
            if (description != null) {
                if (log != null) {
                    Sniffer.getInstance().reportFailureWithLog(business, module, type, description, log);
                } else {
                    Sniffer.getInstance().reportFailureWithDescription(business, module, type, description);
                }
                result.success("success");
            } else {
                Sniffer.getInstance().reportFailure(business, module, type);
                result.success("success");
            }

        } else if (call.method.equals("reportSuccess")) {
            String business = (String) call.argument("business");
            String module = (String) call.argument("module");
            String type = (String) call.argument("type");

            Sniffer.getInstance().reportSuccess(business, module, type);
            result.success("success");
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.i("mt_flutter_sniffer", "onAttachedToEngine");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mt_flutter_sniffer");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.i("mt_flutter_sniffer", "onDetachedFromEngine ");
        // Removing the handler before dropping the field stops further calls reaching this
        // instance.
        channel.setMethodCallHandler(null);
        channel = null;
    }
}

package com.sankuai.mtnetwork;

import android.util.Log;

import com.sankuai.meituan.retrofit2.h.a_2.a_3;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 网络请求Sdk
 */
public class MtNetworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * The MethodChannel that will the communication between Flutter and native Android
     * <p>
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached
     */
    private MethodChannel channel;
    MethodCallHandler handler;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mt_network");
        channel.setMethodCallHandler(this);
        // The application context is kept, so the handler holds no Activity.
        handler = new NetworkRequestHandler(flutterPluginBinding.getApplicationContext());
    }


    /**
     * Handle method channel call from Flutter, route the call to the corresponding
     * {@link MethodCallHandler}.
     *
     * @param call   Method call with name as the ID and arguments being the parameters
     * @param result Result object to process the call result
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            Log.d("mt_network", "call.method：" + call.method);
            Log.d("mt_network", "call.arguments：" + call.arguments);
        }
        // Only "request" is routed. Every other method name answers notImplemented.
        if (call.method.equals("request")) {
            if (handler != null) {
                handler.onMethodCall(call, result);
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Tear down the previously setup MethodChannel communication.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // The handler is dropped together with the channel on detach.
        handler = null;
    }

    /**
     * 设置网络请求工厂代理
     *
     * @param httpFactory http factory
     */
    public static void setHttpFactory(a_3 httpFactory) {
        // Must be called before the first request to a baseUrl. Cached clients keep the factory
        // they were built with.
        NetworkConfig.getInstance().setHttpFactory(httpFactory);
    }

}

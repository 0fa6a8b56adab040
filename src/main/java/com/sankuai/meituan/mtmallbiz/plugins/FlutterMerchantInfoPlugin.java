/*
 * Answers the Flutter channel mtmb_flutter_merchant_info with the merchant id that
 * MerchantInfoManager holds. Only getMerchantId is handled; any other name gets notImplemented.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取商家ID
 */
public class FlutterMerchantInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "mtmb_flutter_merchant_info");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared here; the channel object is kept until a new attach replaces
        // it.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getMerchantId".equals(call.method)) {
            // Read fresh on each call, so Dart sees the id held at that moment.
            // PikeConnectionMonitor builds its merchant tag from this same id.
            String merchantId = MerchantInfoManager.getInstance().getMerchantId();
            result.success(merchantId);
        } else {
            result.notImplemented();
        }
    }
}

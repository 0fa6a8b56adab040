/*
 * Lets Flutter ask PageNoticeManager, over the channel com.sankuai.mtmallbiz/page_notice, to check
 * for and show a page notice for a given route.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.message.PageNoticeManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterPageNoticePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.sankuai.mtmallbiz/page_notice");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("checkMessageAndShow".equals(call.method)) {
            // The routeId argument is passed on even when it is null. The reply is true whenever
            // checkNoticeAndShow returns, so it only confirms that the request was made, not that
            // a notice was shown.
            String on = (String) call.argument("routeId");
            Logger.info("FlutterPageNoticePlugin", "onMethodCall: checkMessageAndShow on: " + on);
            PageNoticeManager.getInstance().checkNoticeAndShow(on);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}

/*
 * Answers platform questions from Flutter on the mtmb_flutter_platform channel: a network
 * environment code, a fixed app id, and showing or hiding a loading HUD through
 * LoadingDialogManager, keyed by a token.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.LoadingDialogManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterPlatformPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "mtmb_flutter_platform");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getNetworkEnv".equals(call.method)) {
            // Release builds always report 0. Otherwise the code comes from the configured thread
            // count: 4 gives 0, 3 gives 1, and any other count, for example 2, gives 2.
            if (AppEnv.AppVersion.isRelease()) {
                result.success(0);
            } else {
                if (AppEnv.NetworkConfig.getThreadCount() == 4) {
                    result.success(0);
                } else if (AppEnv.NetworkConfig.getThreadCount() == 3) {
                    result.success(1);
                } else {
                    result.success(2);
                }
            }
        } else if ("showHudLoadingView".equals(call.method)) {
            // The argument is the bare token string, not a map. A null or empty token replies
            // false without touching the dialog; hideHudLoadingView must be given the same token
            // to close the loading shown here.
            String token = (String) call.arguments();
            if (TextUtils.isEmpty(token)) {
                Logger.info("FlutterPlatformPlugin", "showHudLoadingView token is empty");
                result.success(false);
            } else {
                result.success(LoadingDialogManager.getInstance().showLoading(token));
            }
        } else if ("hideHudLoadingView".equals(call.method)) {
            String token = (String) call.arguments();
            if (TextUtils.isEmpty(token)) {
                Logger.info("FlutterPlatformPlugin", "hideHudLoadingView token is empty");
                result.success(false);
            } else {
                result.success(LoadingDialogManager.getInstance().hideLoading(token));
            }

        } else if ("getAppId".equals(call.method)) {
            // This is the same fixed number that PikeConnectionMonitor passes to PikeSdk.init.
            result.success(363);
        } else {
            result.notImplemented();
        }
    }
}

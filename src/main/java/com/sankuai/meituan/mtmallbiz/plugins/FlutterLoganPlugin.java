/*
 * Bridges the Flutter channel mtmb_flutter_logan to LogUploadManager. Dart can list the log dates
 * that are available and ask for one date's log to be uploaded.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.account2.LogUploadManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterLoganPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "mtmb_flutter_logan");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (null != channel) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // A switch on a null String throws NullPointerException, so a null method name is answered
        // with notImplemented first.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "getDateList":
                List<String> dateList = LogUploadManager.getInstance().getLogDisplayNames();
                Map<String, Object> resultMap = new HashMap<>();
                // Replies with a map of the form {"dates": [...]}, holding the names exactly as
                // LogUploadManager returns them.
                resultMap.put("dates", dateList);
                result.success(resultMap);
                break;
            case "upload":
                // When a date is given, the Result object is handed to reportCustomerLog, so that
                // call sends the reply rather than this method.
                String dateStr = (String) call.argument("date");
                if (dateStr != null) {
                    LogUploadManager.getInstance().reportCustomerLog(dateStr, result);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

}

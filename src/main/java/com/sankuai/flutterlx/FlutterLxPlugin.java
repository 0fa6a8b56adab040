/*
 * Receives tracking calls from Flutter over a method channel and turns each one into an analytics
 * event. For click, view and edit calls it reads the page key, cid, bid, channel and an optional
 * value map, then builds a TrackEventBuilder whose ModelTracker writes the event. Page view and
 * page disappear calls go through TrackEventBuilder's static helpers instead. Every handled call
 * answers "success" after the write.
 */
package com.sankuai.flutterlx;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterLxPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set on attach and cleared on detach, so it is null whenever the plugin is not bound to an
     * engine.
     */
    private MethodChannel channel;


    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Logs the method name, the raw arguments and the current time in milliseconds for every
        // incoming call, including unknown ones.
        Log.d("FlutterLxPlugin", "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "]" + System.currentTimeMillis());


        if ("clickEvent".equals(call.method)) {
            String pageInfoKey = (String) call.argument("pageInfoKey");
            String cid = (String) call.argument("cid");
            String bid = (String) call.argument("bid");
            String channel = (String) call.argument("channel");
            // A missing "val" is skipped before the putAll below, because
            // HashMap.putAll rejects null.
            Map<String, Object> data = (Map) call.argument("val");
            // A missing or empty channel throws before any event is written, so this call is never
            // answered with success.
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            // A fresh map is filled from "val", so the caller's argument map is not the one handed
            // to the builder.
            Map<String, Object> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }
            // build() throws when cid does not start with "c" or bid does not start with "b", so
            // success is sent only after click() has run.
            TrackEventBuilder.create(pageInfoKey, cid, bid).setChannel(channel).addParams(params).build().click();
            result.success("success");


        } else if ("pageTrack".equals(call.method)) {

            String pageInfoKey = (String) call.argument("pageInfoKey");
            String cid = (String) call.argument("cid");
            String bid = (String) call.argument("bid");
            String channel = (String) call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }

            Map<String, Object> data = (Map) call.argument("val");
            Map<String, Object> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }
            TrackEventBuilder.create(pageInfoKey, cid, bid).setChannel(channel);
            // Page views skip build(), so the prefix checks do not apply and bid is not sent; only
            // the page key, cid, channel and params reach the statistics channel.
            TrackEventBuilder.trackPageView(pageInfoKey, cid, channel, params);
            result.success("success");
        } else if ("viewTrack".equals(call.method)) {

            String pageInfoKey = (String) call.argument("pageInfoKey");
            String cid = (String) call.argument("cid");
            String bid = (String) call.argument("bid");
            String channel = (String) call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }

            Map<String, Object> data = (Map) call.argument("val");
            Map<String, Object> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }

            // Follows the same flow as clickEvent, ending in view().
            TrackEventBuilder.create(pageInfoKey, cid, bid).setChannel(channel).addParams(params).build().view();
            result.success("success");
        } else if ("pageDisappear".equals(call.method)) {

            String pageInfoKey = (String) call.argument("pageInfoKey");
            String cid = (String) call.argument("cid");
            String bid = (String) call.argument("bid");
            String channel = (String) call.argument("channel");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }

            Map<String, Object> data = (Map) call.argument("val");
            Map<String, Object> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }

            TrackEventBuilder.create(pageInfoKey, cid, bid).setChannel(channel);
            // Like pageTrack, this writes through the static helper, without bid and without the
            // prefix checks.
            TrackEventBuilder.trackPageDisappear(pageInfoKey, cid, channel, params);
            result.success("success");

        } else if ("moduleEdit".equals(call.method)) {
            //moduleEdit
            String pageInfoKey = (String) call.argument("pageInfoKey");
            String cid = (String) call.argument("cid");
            String bid = (String) call.argument("bid");
            String channel = (String) call.argument("channel");
            Map<String, Object> data = (Map) call.argument("val");
            if (TextUtils.isEmpty(channel)) {
                throw new IllegalArgumentException("the channel argument can not be null please check it");
            }
            Map<String, Object> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }

            // Uses the same validation and flow as clickEvent, ending in edit().
            TrackEventBuilder.create(pageInfoKey, cid, bid).setChannel(channel).addParams(params).build().edit();
            result.success("success");
        } else {
            // Any other method name is reported back to Dart as not implemented.
            result.notImplemented();
        }
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Dart code must open a channel with this exact name for its calls to reach onMethodCall.
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.meituan.plugins/flutter_lx");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Tolerates a detach without a prior attach, or a second detach.
        if (channel == null) {
            return;
        }
        // Unregistering the handler stops further calls from reaching this instance after detach.
        channel.setMethodCallHandler(null);
        channel = null;
    }

}

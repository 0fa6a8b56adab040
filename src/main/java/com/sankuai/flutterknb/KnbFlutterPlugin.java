/*
 * Exposes the bridge to Dart through the "mt_flutter_knb" method channel. "invoke" calls carry a
 * bridge method name and JSON params, are routed to an activity and answered through their Result,
 * while later bridge events are pushed back as "onEvent" calls on the same channel. The activity
 * binding supplies the current activity and forwards its permission and activity results to
 * FlutterKnbManager.
 */
package com.sankuai.flutterknb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import android.support.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * dart层调用的native方法
 */
public class KnbFlutterPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Null between detaching from and attaching to an engine; events that arrive then are dropped.
     */
    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;

    private final PluginRegistry.ActivityResultListener activityResultListener = new PluginRegistry.ActivityResultListener() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("mt_flutter_knb", "[onActivityResult] resultCode: " + resultCode + "- data: " + data);
            if (activityBinding != null) {
                FlutterKnbManager.onActivityResult(activityBinding.getActivity(), requestCode, resultCode, data);
            }
            // Returning false leaves the result unconsumed, so other registered listeners still
            // receive it.
            return false;
        }
    };

    private final PluginRegistry.RequestPermissionsResultListener permissionsListener = new PluginRegistry.RequestPermissionsResultListener() {

        @Override
        public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (activityBinding != null) {
                FlutterKnbManager.onPermissionsResult(activityBinding.getActivity(), requestCode, permissions, grantResults);
            }

            return false;
        }
    };

    private final FlutterKnbManager.EventCallback eventCallback = new FlutterKnbManager.EventCallback() {
        @Override
        public void onEvent(String event, Object params) {
            if (channel != null) {
                // Dart receives the params map as the argument; the event name itself is not sent.
                channel.invokeMethod("onEvent", params);
            }
        }
    };


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if (call.method.equals("invoke")) {
            String methodName = call.argument("method");
            String jsonParams = call.argument("params");
            Log.d("mt_flutter_knb", "[invoke] method: " + methodName + " - params: " + jsonParams);
            // Falls back in order: the bound activity unless null or finishing, the newest tracked
            // activity, then the reflection lookup; if all fail the call waits in the queue, e.g.
            // a call made before any activity exists runs on the first onActivityCreated.
            Activity activity = null;
            if (this.activityBinding != null) {
                activity = this.activityBinding.getActivity();
            }
            if (activity == null || activity.isFinishing()) {
                activity = FlutterKnbManager.getTopActivity();
            }
            if (activity == null) {
                activity = FlutterKnbManager.findResumedActivity();
            }
            if (activity == null) {
                FlutterKnbManager.enqueue(methodName, jsonParams, eventCallback, result);
            } else {
                FlutterKnbManager.invoke(activity, methodName, jsonParams, eventCallback, result);
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("mt_flutter_knb", "onAttachedToEngine");
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "mt_flutter_knb");
        this.channel.setMethodCallHandler(this);
        // Starts lifecycle tracking as soon as the plugin joins an engine, so activities created
        // from then on are recorded and queued calls can be flushed.
        FlutterKnbManager.ensureInit(binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("mt_flutter_knb", "onDetachedFromEngine ");
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Log.d("mt_flutter_knb", "onAttachedToActivity " + binding.getActivity());
        attachActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.d("mt_flutter_knb", "onDetachedFromActivityForConfigChanges");
        detachActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Log.d("mt_flutter_knb", "onReattachedToActivityForConfigChanges");
        attachActivity(binding);

    }

    @Override
    public void onDetachedFromActivity() {
        Log.d("mt_flutter_knb", "onDetachedFromActivity");
        detachActivity();
    }

    /**
     * Also used for config-change detaches, after which calls fall back to tracked activities
     * until reattachment.
     */
    private void detachActivity() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(activityResultListener);
            activityBinding.removeRequestPermissionsResultListener(permissionsListener);
        }
        activityBinding = null;
    }

    private void attachActivity(ActivityPluginBinding binding) {
        // Rebinding the same binding does nothing, which keeps listeners from being added twice; a
        // different binding first has the old one's listeners removed.
        if (activityBinding == binding) {
            return;
        }
        detachActivity();
        binding.addActivityResultListener(activityResultListener);
        binding.addRequestPermissionsResultListener(permissionsListener);
        activityBinding = binding;
    }
}

/*
 * Exposes performance-reporting calls to Flutter over a method channel. onMethodCall dispatches
 * six method names to private handlers. FPS samples become CustomFpsMetric objects that are passed
 * on inside a callback, and task calls create, step and end entries in the shared TaskTracker
 * singleton. Metric queries are forwarded with their tags, and the device level is read through
 * the application context held from the attach binding.
 */
package com.sankuai.metrics;

import android.support.annotation.NonNull;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Metrics平台Flutter通道
 */
public class FlutterMetricsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Kept only so getDeviceLevel can reach the application context; it is null outside the
     * attached period.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private MethodChannel channel;

    @Override
    public void onMethodCall(@NonNull final MethodCall call, @NonNull final MethodChannel.Result result) {
        Log.d("FlutterMetricsPlugin", "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "]" + System.currentTimeMillis());
        switch (call.method) {
            case "reportFps":
                reportFps(call, result);
                break;
            case "createNewTask":
                createNewTask(call, result);
                break;
            case "recordStep":
                recordStep(call, result);
                break;
            case "reportTask":
                reportTask(call, result);
                break;
            case "reportMetricsQuery":
                reportMetricsQuery(call, result);
                break;
            case "getDeviceLevel":
                getDeviceLevel(call, result);
                break;
            default:
                // Unknown methods are logged separately before being reported as not implemented.
                Log.d("FlutterMetricsPlugin", "[METHOD:" + call.method + "] [ARGS:" + call.arguments + "] notImplemented " + System.currentTimeMillis());
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("FlutterMetricsPlugin", "onAttachedToEngine");
        pluginBinding = binding;
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.meituan.plugins/metrics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("FlutterMetricsPlugin", "onDetachedFromEngine");
        // Cleared before the channel check, so device-level lookups fall back even when detach
        // finds no channel.
        pluginBinding = null;
        if (channel == null) {
            return;
        }
        channel.setMethodCallHandler(null);
        channel = null;
    }

    private void reportFps(MethodCall call, MethodChannel.Result result) {
        final String key = (String) call.argument("key");
        Number avgFps = (Number) call.argument("avgFps");
        Number minFps = (Number) call.argument("minFps");
        Map details = (Map) call.argument("details");
        // avgFps and minFps must be present and may arrive as any Number subtype, so both are
        // widened to double. details may be null and is stored as given.
        final CustomFpsMetric metric = new CustomFpsMetric(key, avgFps.doubleValue(), minFps.doubleValue(), details);
        // The metric is handed over inside a callback object, and Dart is answered with null right
        // after; no outcome of the report reaches Dart.
        com.meituan.metrics.util.a.b.b().a(new com.meituan.metrics.util.a.a_2() {
            @Override
            public void a() {
                com.meituan.metrics.g.a.a_2.a().a(metric);
            }
        });
        result.success(null);
    }

    private void createNewTask(MethodCall call, MethodChannel.Result result) {
        String taskID = (String) call.argument("taskID");
        // Tasks are identified only by taskID, so start, steps and report must use the same ID.
        TaskTracker.getInstance().startTask(taskID);
        result.success(null);
    }

    private void recordStep(MethodCall call, MethodChannel.Result result) {
        String taskID = (String) call.argument("taskID");
        String step = (String) call.argument("step");
        TaskTracker.getInstance().addStep(taskID, step);
        result.success(null);
    }

    private void reportTask(MethodCall call, MethodChannel.Result result) {
        String taskID = (String) call.argument("taskID");
        TaskTracker.getInstance().endTask(taskID);
        result.success(null);
    }

    private void reportMetricsQuery(MethodCall call, MethodChannel.Result result) {
        String category = (String) call.argument("category");
        String token = (String) call.argument("token");
        String type = (String) call.argument("type");
        // value的类型可能是double也可能是null
        Double value = call.hasArgument("value") ? (Double) call.argument("value") : Double.valueOf(0.0);
        Map tags = (Map) call.argument("tags");
        // The two nulls fill positions this plugin never sets; tags is null when the caller omits
        // it.
        com.meituan.android.common.a.d.a(category, token, type, value, null, null, tags);
        result.success(null);
    }

    private void getDeviceLevel(MethodCall call, MethodChannel.Result result) {
        // Without a bound engine or an application context, the UN_KNOW level's value is returned
        // instead of reading the device.
        if (pluginBinding == null || pluginBinding.getApplicationContext() == null) {
            result.success(com.meituan.metrics.util.d.a_2.UN_KNOW.a());
        } else {
            result.success(com.meituan.metrics.util.d.a(pluginBinding.getApplicationContext()).a());
        }
    }

}

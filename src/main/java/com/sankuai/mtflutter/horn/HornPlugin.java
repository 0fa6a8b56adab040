/*
 * Bridges a Flutter MethodChannel named "mtf_horn" to the Horn configuration SDK, with
 * onMethodCall sending getValue, listen, cancel and enableDebug to their handlers. A type is
 * registered with Horn.register only on its first getValue or listen; later requests read the
 * cached value through Horn.accessCache. The callback built by createHornCallback answers the
 * waiting getValue result on the first change. It then pushes every change to each listener over a
 * binary messenger channel named by that listener's handlerId. Horn callbacks are reposted to the
 * main looper before any Flutter reply or send.
 */
package com.sankuai.mtflutter.horn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

// 获取horn配置的插件

/**
 * A bridge between flutter-engine and native sdk horn。
 *
 * <p>每个插件实例都维护一份独立的映射关系。
 */
public class HornPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * A type key here marks that type as registered with Horn. Its set holds the handler ids that
     * receive pushed changes, and stays empty when only getValue was called.
     */
    private final Map<String, Set<String>> handlerIdsByType = new ConcurrentHashMap<>();
    /**
     * Results of a first getValue that wait for Horn's first callback; the key is removed when
     * that callback answers them.
     */
    private final Map<String, Queue<MethodChannel.Result>> pendingResultsByType = new ConcurrentHashMap<>();
    /**
     * Flutter replies and messenger sends are made from the main thread, so every Horn callback is
     * reposted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MethodChannel channel;
    /**
     * Kept so sendEvent and enableDebug can reach the messenger and the application context; it is
     * null after detach, which makes sendEvent return without sending.
     */
    private FlutterPluginBinding binding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        channel = new MethodChannel(binding.getBinaryMessenger(), "mtf_horn");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getValue":
                handleGetValue(call, result);
                break;
            case "listen":
                handleListen(call, result);
                break;
            case "cancel":
                handleCancel(call, result);
                break;
            case "enableDebug":
                handleEnableDebug(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops further calls from Dart, but Horn registrations and both maps
        // are left as they are.
        this.binding = null;
        channel.setMethodCallHandler(null);
    }

    private HornCallback createHornCallback(final String type) {
        return new HornCallback() {
            @Override
            public void onChanged(final boolean enabled, final String result) {
                // remove hands the queue to this callback alone, so the pending results are
                // answered once, on the first change, and later changes skip this branch; the null
                // check below covers a remove that found nothing.
                if (pendingResultsByType.containsKey(type)) {
                    // 最初注册的时候，结果通过MethodChannel返回，需要调用一次result
                    final Iterable<MethodChannel.Result> pendingResults = pendingResultsByType.remove(type);
                    final Map<String, Object> resultMap = buildResult(enabled, result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingResults != null) {
                                for (MethodChannel.Result pendingResult : pendingResults) {
                                    pendingResult.success(resultMap);
                                }
                            }
                        }
                    });
                }
                // The set is captured now but iterated later on the main thread, so ids added or
                // cancelled in between may be reflected.
                if (handlerIdsByType.containsKey(type)) {
                    final Set<String> handlerIds = handlerIdsByType.get(type);
                    // 获得更新时，向每个handlerId对应的通道推送监听内容
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handlerIds != null) {
                                for (String handlerId : handlerIds) {
                                    sendEvent(handlerId, enabled, result);
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    private Map<String, Object> buildResult(boolean enabled, String result) {
        Map<String, Object> map = new HashMap<>();
        map.put("enable", enabled);
        map.put("result", result);
        return map;
    }

    private void sendEvent(String handlerId, boolean enabled, String result) {
        if (binding == null) return;
        Map<String, Object> event = buildResult(enabled, result);
        // The map is framed as a success envelope, as the standard codec frames a method reply,
        // and sent to the channel whose name is the handlerId.
        ByteBuffer buffer = StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(event);
        binding.getBinaryMessenger().send(handlerId, buffer);
    }

    private void handleGetValue(MethodCall call, MethodChannel.Result result) {
        final String type = call.argument("type");
        final Map params = call.argument("params");
        if (TextUtils.isEmpty(type)) {
            result.error("400", "Bad Request", "type must not be empty");
            return;
        }
        // Example: the first getValue("a") queues its result and registers; a second
        // getValue("a"), even before Horn answers, lands here and is answered from the cache.
        if (handlerIdsByType.containsKey(type)) {
            // 已经不是第一次get了，不注册，直接读取value
            Horn.accessCache(type, new HornCallback() {
                // A MethodChannel.Result takes only one reply, so any further cache callbacks are
                // ignored.
                private boolean replied = false;

                @Override
                public void onChanged(final boolean enabled, final String result1) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (replied) return;
                            result.success(buildResult(enabled, result1));
                            replied = true;
                        }
                    });
                }
            });
            return;
        }
        Queue<MethodChannel.Result> results = pendingResultsByType.get(type);
        if (results == null) {
            results = new ConcurrentLinkedQueue<>();
            pendingResultsByType.put(type, results);
        }
        results.add(result);
        // The empty set marks the type as registered, so later getValue and listen calls take the
        // cache path, and listen adds its ids to this same set.
        handlerIdsByType.put(type, new ConcurrentSkipListSet<String>());
        // Example: when Horn then calls onChanged(true, "x"), the queued result receives {enable:
        // true, result: "x"}, and later changes go only to listeners.
        Horn.register(type, createHornCallback(type), params);
    }

    /**
     * - 支持多个handler同时监听同一个type；
     * - 不支持取值，结果通过handlerId对应的通道推送；
     */
    private void handleListen(MethodCall call, MethodChannel.Result result) {
        final String type = call.argument("type");
        final String handlerId = call.argument("handlerId");
        final Map params = call.argument("params");
        if (TextUtils.isEmpty(type)) {
            result.error("400", "Bad Request", "type must not be empty");
            return;
        }
        Set<String> handlerIds = handlerIdsByType.get(type);
        if (handlerIds != null) {
            // 不是第一次listen
            handlerIds.add(handlerId);
            Horn.accessCache(type, new HornCallback() {
                @Override
                public void onChanged(final boolean enabled, final String result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEvent(handlerId, enabled, result);
                        }
                    });
                }
            });
        } else {
            handlerIds = new ConcurrentSkipListSet<>();
            handlerIds.add(handlerId);
            handlerIdsByType.put(type, handlerIds);
            Horn.register(type, createHornCallback(type), params);
        }
        // The reply carries no value, because values reach Dart only over the handlerId channel.
        result.success(null);
    }

    private void handleCancel(MethodCall call, MethodChannel.Result result) {
        final String type = call.argument("type");
        final String handlerId = call.argument("handlerId");
        if (TextUtils.isEmpty(type)) {
            result.error("400", "Bad Request", "type must not be empty");
            return;
        }
        // The Horn registration and the type key stay, so later calls for this type keep using the
        // cache; an unknown type or id still gets success.
        Set<String> handlerIds = handlerIdsByType.get(type);
        if (handlerIds != null) {
            handlerIds.remove(handlerId);
        }
        result.success(null);
    }

    private void handleEnableDebug(MethodCall call, MethodChannel.Result result) {
        // The "type" argument is passed to Horn.debug as the config id.
        String configId = call.argument("type");
        boolean enable = call.argument("enable");
        if (binding != null) {
            Horn.debug(binding.getApplicationContext(), configId, enable);
        }
        result.success(null);
    }
}

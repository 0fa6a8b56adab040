/*
 * Runs KNB JS-bridge calls for Flutter within one Activity, answering each call's first JSON reply
 * through its MethodChannel.Result and forwarding later replies as events. Each invoke creates its
 * own BridgeManager stored under a random id. The first callback for that id completes the result
 * and destroys that manager. Permission and activity results are broadcast to every manager still
 * registered. The shared host takes screenshots by locating the Flutter render surface in the
 * activity's view tree, and destroy() releases all outstanding managers.
 */
package com.sankuai.flutterknb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.RenderSurface;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBridge {
    private final CommonJsHost host;
    /**
     * Keyed by per-call id; an entry lives from invoke until the first reply for that call or
     * until destroyAll.
     */
    private final Map<String, BridgeManager> bridges = new ConcurrentHashMap<>();

    public ActivityBridge(final Activity activity) {
        host = new CommonJsHost(activity) {
            @Override
            public void getCapture(String url, CaptureJsHandler.BitmapCallbackListener listener) {
                RenderSurface renderSurface = findRenderer(activity.getWindow().getDecorView());
                if (renderSurface == null) {
                    listener.onTimeOut();
                } else {
                    FlutterRenderer attachedRenderer = renderSurface.getAttachedRenderer();
                    if (attachedRenderer == null || !attachedRenderer.isDisplayingFlutterUi()) {
                        listener.onTimeOut();
                    } else {
                        try {
                            listener.onGetBitmap(attachedRenderer.getBitmap(), Bitmap.CompressFormat.PNG);
                        } catch (OutOfMemoryError e) {
                            listener.onOOM();
                        }
                    }
                }
            }
        };
    }


    public void invoke(String methodName, String jsonParams, final FlutterKnbManager.EventCallback callback, final MethodChannel.Result result) {
        final String id = UUID.randomUUID().toString();
        BridgeManager bridge = new BridgeManager(host, new JsCallback() {
            @Override
            public void jsCallback(JSONObject jsonObject) {
                // The first reply finds its id still registered and completes the Dart result,
                // posted to the main looper because Flutter requires MethodChannel.Result to be
                // answered on the platform thread.
                if (hasManager(id)) {
                    try {
                        final Map<String, Object> resultMap = toMap(jsonObject);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(resultMap);
                            }
                        });
                    } catch (final JSONException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                result.error("500", e.getMessage(), null);
                            }
                        });
                    } finally {
                        // Runs whether conversion succeeded or threw, so the manager is
                        // unregistered and destroyed right after the first reply.
                        removeManager(id);
                    }
                } else {
                    // Once the id is gone, replies count as events: only those carrying a
                    // callbackId are forwarded, with that id as the event name and the whole
                    // converted object as params.
                    try {
                        Map<String, Object> params = toMap(jsonObject);
                        if (jsonObject.has("callbackId")) {
                            String cbId = jsonObject.optString("callbackId");
                            callback.onEvent(cbId, params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Registered before bridge.invoke so a reply delivered synchronously during invoke still
        // finds its id and is treated as the result rather than an event.
        registerManager(id, bridge);
        bridge.invoke(methodName, jsonParams, id, JsHandler.Source.THRID);
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delivered to every outstanding manager, since nothing here records which call started
        // the request.
        for (BridgeManager b : bridges.values()) {
            b.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BridgeManager b : bridges.values()) {
            b.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        destroyAll();
    }

    private void registerManager(String id, BridgeManager bridge) {
        bridges.put(id, bridge);
    }

    private boolean hasManager(String id) {
        return bridges.containsKey(id);
    }

    private void removeManager(String id) {
        BridgeManager bridge = bridges.remove(id);
        if (bridge != null) {
            bridge.destory();
        }
    }

    /**
     * After this every id is unregistered, so replies that still arrive are handled as events.
     */
    private void destroyAll() {
        for (BridgeManager b : bridges.values()) {
            b.destory();
        }
        bridges.clear();
    }

    /**
     * Depth-first with children in index order; returns the first view implementing RenderSurface,
     * or null when the tree has none.
     */
    private RenderSurface findRenderer(View view) {
        if (view instanceof RenderSurface) {
            return (RenderSurface) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                RenderSurface renderSurface = findRenderer(vg.getChildAt(i));
                if (renderSurface != null) {
                    return renderSurface;
                }
            }
        }
        return null;
    }

    /**
     * Recursively turns nested JSON into maps and lists the Flutter codec can send, e.g.
     * {"a":[1,{"b":2}]} becomes a map whose "a" entry is a list holding 1 and a map {b=2}; other
     * values stay as JSONObject.get returned them.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            map.put(key, value);
        }
        return map;
    }

    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            list.add(value);
        }
        return list;
    }

}

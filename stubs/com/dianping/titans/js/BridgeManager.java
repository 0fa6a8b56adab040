// Stand-in for the web container SDK's JS-bridge dispatcher (outside code, not served by any registry):
// finds the handler for a method name (the app's performer methods, capture, sendBroadcast, then the
// handlers the ServiceLoader names), runs it and passes its answer to the callback.
package com.dianping.titans.js;

import android.content.Intent;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.SendBroadcastJsHandler;
import com.dianping.titansadapter.PerformerJsHandler;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BridgeManager {
    private final JsHost host;
    private final JsCallback callback;
    private final List<BaseJsHandler> handlers = new ArrayList<>();

    public BridgeManager(JsHost host, JsCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    /**
     * The bridge wired to the app's performer: null until KNBWebManager.init has run.
     */
    public static BridgeManager getJSBPerformer() {
        return KNBWebManager.getJSBPerformer() == null ? null : new BridgeManager(null, null);
    }

    public void invoke(String method, String jsonParams, String callbackId, JsHandler.Source source) {
        JSONObject args;
        try {
            args = TextUtils.isEmpty(jsonParams) ? new JSONObject() : new JSONObject(jsonParams);
        } catch (JSONException e) {
            args = new JSONObject();
        }
        BaseJsHandler handler = findHandler(method);
        if (handler == null) {
            JSONObject json = new JSONObject();
            try {
                json.put("status", "fail");
                json.put("errorMsg", "ERR_NOT_FOUND: " + method);
                json.put("callbackId", callbackId);
            } catch (JSONException ignored) {
            }
            callback.jsCallback(json);
            return;
        }
        handler.init(host, args, callbackId, callback, source);
        handlers.add(handler);
        handler.exec();
    }

    private static BaseJsHandler findHandler(String method) {
        if (PerformerJsHandler.handles(method)) {
            return new PerformerJsHandler(method);
        }
        if ("capture".equals(method)) {
            return new CaptureJsHandler();
        }
        if ("sendBroadcast".equals(method)) {
            return new SendBroadcastJsHandler();
        }
        if (ServiceLoader.isInitialized()) {
            List<BaseJsHandler> found = ServiceLoader.loadServices(BaseJsHandler.class, method);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseJsHandler handler : new ArrayList<>(handlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseJsHandler handler : new ArrayList<>(handlers)) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void destory() {
        for (BaseJsHandler handler : handlers) {
            handler.onDestroy();
        }
        handlers.clear();
    }
}

// Stand-in for the web container SDK's JS-bridge handler base (outside code, not served by any registry):
// holds the call's host, arguments and id, and answers through the bridge's callback.
package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsHandler implements JsHandler {
    private JsHost host;
    private JSONObject args;
    private String callbackId;
    private JsCallback callback;
    private Source source;

    public void init(JsHost host, JSONObject args, String callbackId, JsCallback callback, Source source) {
        this.host = host;
        this.args = args;
        this.callbackId = callbackId;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public String getSignature() {
        return null;
    }

    public JsHost jsHost() {
        return host;
    }

    public JSONObject argsJson() {
        return args;
    }

    public Source source() {
        return source;
    }

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    public void jsCallback(JSONObject json) {
        try {
            if (!json.has("status")) {
                json.put("status", "success");
            }
            json.put("callbackId", callbackId);
        } catch (JSONException ignored) {
        }
        if (callback != null) {
            callback.jsCallback(json);
        }
    }

    public void jsCallbackErrorMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errorMsg", msg);
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }
}

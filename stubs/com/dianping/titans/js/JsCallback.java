// Stand-in for the web container SDK's JS-bridge answer sink (outside code, not served by any registry).
package com.dianping.titans.js;

import org.json.JSONObject;

public interface JsCallback {
    void jsCallback(JSONObject jsonObject);
}

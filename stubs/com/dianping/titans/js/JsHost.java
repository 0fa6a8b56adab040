// Stand-in for the web container SDK's JS-bridge host (outside code, not served by any registry).
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;

import com.dianping.titans.js.jshandler.CaptureJsHandler;

public interface JsHost {
    Activity getActivity();

    Context getContext();

    String getUrl();

    void getCapture(String url, CaptureJsHandler.BitmapCallbackListener listener);
}

// Stand-in for the web container SDK's typed answer channel for the app's JS-bridge performer (outside code).
package com.dianping.titans.js;

public interface IJSHandlerDelegate<T> {
    void successCallback(T result);

    void failCallback(T result);

    JsHost getJsHost();
}

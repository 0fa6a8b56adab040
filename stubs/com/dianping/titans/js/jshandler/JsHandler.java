// Stand-in for the web container SDK's JS-bridge handler contract (outside code, not served by any registry).
package com.dianping.titans.js.jshandler;

public interface JsHandler {
    enum Source {
        WEB, THRID
    }

    void exec();

    String getSignature();
}

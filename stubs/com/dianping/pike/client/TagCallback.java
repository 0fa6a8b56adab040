// Stand-in for the long-connection SDK's tag result callback (outside code, not served by any registry).
package com.dianping.pike.client;

public interface TagCallback {
    void onSuccess(String tag);

    void onFailure(int code, String message);
}

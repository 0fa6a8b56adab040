// Stand-in for the long-connection SDK's authentication listener (outside code, not served by any registry).
package com.dianping.pike.client.listener;

import java.util.Map;

public interface AuthListener {
    void onAuthSuccess(Map<String, String> result);

    void onAuthFailure(int code, String message);
}

/*
 * Keeps one result callback per request code and hands a result to that callback only once.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class CallbackRegistry {

    private final Map<Integer, ContainerManager.ResultCallback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, ContainerManager.ResultCallback callback) {
        // Registering again with the same request code replaces the earlier callback.
        callbacks.put(requestCode, callback);
    }

    public void dispatchResult(int requestCode, int resultCode, @Nullable Object data) {
        // The entry is removed before the callback runs, so a second result for the same code is
        // dropped.
        ContainerManager.ResultCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}

/*
 * Collects the ResponseCallbacks that NetworkRequestHandler notifies after a request: the list
 * stored under channel in callbacksByChannel, then one callback for appKey, taken from
 * callbacksByKey or, on first use, from the service loader's first result and cached there. Access
 * is synchronized on the class because both maps are shared static state.
 */
package com.sankuai.mtnetwork;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Response callback registry
 *
 */
public class ResponseCallbackRegistry {

    private static Map<String, ResponseCallback> callbacksByKey = new HashMap<>();
    private static Map<String, List<ResponseCallback>> callbacksByChannel = new HashMap<>();

    public static synchronized List<ResponseCallback> getCallbacks(String appKey, String channel) {
        List<ResponseCallback> callbacks = new ArrayList<>();
        // callbacks registered under the channel
        if(!TextUtils.isEmpty(channel)){
            Set<Map.Entry<String, List<ResponseCallback>>> entries = callbacksByChannel.entrySet();
            // Scans the entries for a key equal to channel and stops at the first match; a null
            // list under that key adds nothing.
            for (Map.Entry<String, List<ResponseCallback>> entry : entries) {
                if (channel.equals(entry.getKey())) {
                    if(entry.getValue() != null) {
                        callbacks.addAll(entry.getValue());
                    }
                    break;
                }
            }
        }

        //走appkey 精准过滤
        if(!TextUtils.isEmpty(appKey)){
            ResponseCallback responseCallback = null;
            // A cached key wins; when the loader finds no service for a key nothing is cached, so
            // the loader is asked again on the next call.
            if (callbacksByKey.containsKey(appKey)) {
                responseCallback = callbacksByKey.get(appKey);
                callbacks.add(responseCallback);
            } else if (com.sankuai.meituan.serviceloader.ServiceLoader.isInitialized()) {
                List services
                        = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(ResponseCallback.class, appKey, new Object[0]);
                if (services != null
                        && services.size() > 0) {
                    responseCallback = (ResponseCallback) services.get(0);
                    callbacksByKey.put(appKey, responseCallback);
                    callbacks.add(responseCallback);
                }
            }
        }

        return callbacks;
    }
}

/*
 * Extends the base WebSocket API with two concurrent string-keyed maps, one of sockets and one of
 * header values, plus a synchronized list of message strings.
 */
package com.sankuai.meituan.kernel.net.msi;

import com.meituan.msi.annotations.MsiNewApi;
import com.meituan.network.websocket.BaseWebSocketApi;
import com.sankuai.meituan.retrofit2.raw.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@MsiNewApi
public class WebSocketApi extends BaseWebSocketApi {
    private ConcurrentHashMap<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    /**
     * Single calls are synchronized, but iterating the list needs a manual lock on it.
     */
    private List<String> messages = Collections.synchronizedList(new ArrayList<>());
}

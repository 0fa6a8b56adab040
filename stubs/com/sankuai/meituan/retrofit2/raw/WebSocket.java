// Stand-in for the network SDK's Retrofit fork web socket (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2.raw;

public interface WebSocket {
}

// Stand-in for the MSI network module's websocket API base (outside code, not served by any registry).
package com.meituan.network.websocket;

public abstract class BaseWebSocketApi {
}

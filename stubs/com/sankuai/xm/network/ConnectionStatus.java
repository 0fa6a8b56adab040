// Stand-in for the IM SDK's connection state (outside code, not served by any registry).
package com.sankuai.xm.network;

import com.sankuai.xm.im.b.b;

public class ConnectionStatus {
    private final b status;

    public ConnectionStatus(b status) {
        this.status = status;
    }

    public b getStatus() {
        return status;
    }

    public boolean isConnected() {
        return status == b.CONNECTED;
    }
}

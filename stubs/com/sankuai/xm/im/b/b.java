// Stand-in for the IM SDK's connection status (outside code, not served by any registry).
package com.sankuai.xm.im.b;

public enum b {
    NONE_NET,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    AUTH_FAILURE,
    KICKOFF,
    LOGOFF
}

// Stand-in for the push SDK's Xiaomi channel (outside code, not served by any registry).
package com.dianping.xiaomipush;

import com.dianping.base.push.pushservice.PushChannel;

public class a_2 extends PushChannel {
    private final String appId;
    private final String appKey;

    public a_2(String appId, String appKey) {
        super("xiaomi");
        this.appId = appId;
        this.appKey = appKey;
    }
}

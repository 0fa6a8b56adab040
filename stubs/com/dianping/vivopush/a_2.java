// Stand-in for the push SDK's vivo channel (outside code, not served by any registry).
package com.dianping.vivopush;

import com.dianping.base.push.pushservice.PushChannel;

public class a_2 extends PushChannel {
    public a_2() {
        super("vivo");
    }
}

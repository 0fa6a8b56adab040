// Stand-in for the push SDK's message interceptor (outside code, not served by any registry).
package com.dianping.base.push.pushservice.b;

import org.json.JSONObject;

public interface a_2 {
    /** Returns true when the app handles the message itself. */
    boolean a(JSONObject message);
}

// Stand-in for the web container SDK's base of the performer's call arguments (outside code, not served by any registry).
package com.dianping.l.a;

import org.json.JSONObject;

public class KNBParams {
    public JSONObject args;
}

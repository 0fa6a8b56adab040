// Stand-in for the web container SDK's fingerprint answer (outside code, not served by any registry).
package com.dianping.l;

import org.json.JSONException;
import org.json.JSONObject;

public class d extends KNBResult {
    public String a;

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("fingerprint", a);
    }
}

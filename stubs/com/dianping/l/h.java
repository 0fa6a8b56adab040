// Stand-in for the web container SDK's user answer (outside code, not served by any registry).
package com.dianping.l;

import org.json.JSONException;
import org.json.JSONObject;

public class h extends KNBResult {
    public String a;
    public String b;
    public String c;
    public String d;
    public int h;
    public String j;

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("userId", a).put("uuid", b).put("clientTag", c).put("token", d)
                .put("needChangePassword", h).put("userName", j);
    }
}

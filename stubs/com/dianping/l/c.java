// Stand-in for the web container SDK's city answer (outside code, not served by any registry).
package com.dianping.l;

import org.json.JSONException;
import org.json.JSONObject;

public class c extends KNBResult {
    public String a;
    public String b;
    public String c;
    public String d;
    public String g;

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("cityName", a).put("cityId", b).put("locCityName", c).put("locCityId", d).put("type", g);
    }
}

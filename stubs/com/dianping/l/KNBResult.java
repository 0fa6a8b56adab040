// Stand-in for the web container SDK's base of the performer's answers (outside code, not served by any registry).
package com.dianping.l;

import org.json.JSONException;
import org.json.JSONObject;

public class KNBResult {
    public String errorMsg;

    protected void write(JSONObject json) throws JSONException {
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            write(json);
            if (errorMsg != null) {
                json.put("errorMsg", errorMsg);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}

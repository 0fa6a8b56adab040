// Stand-in for the statistics SDK's channel (outside code, not served by any registry): each write becomes an
// event stamped with the environment and kept by Statistics.
package com.meituan.android.common.statistics.channel;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

public class Channel {
    private final String name;

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> params) {
        write("PV", pageInfoKey, cid, null, params);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> params) {
        write("PD", pageInfoKey, cid, null, params);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        write("MV", pageInfoKey, cid, bid, params);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        write("MC", pageInfoKey, cid, bid, params);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        write("ME", pageInfoKey, cid, bid, params);
    }

    private void write(String nm, String pageInfoKey, String cid, String bid, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("nm", nm);
        event.put("category", name);
        event.put("pageInfoKey", pageInfoKey);
        event.put("cid", cid);
        event.put("bid", bid);
        event.put("lab", params == null ? new HashMap<String, Object>() : new HashMap<>(params));
        Statistics.record(event);
    }
}

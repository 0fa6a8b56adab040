/*
 * Holds one monitoring record: its type, its name, the page it belongs to, a timestamp, and a map
 * of extra values.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import java.util.HashMap;
import java.util.Map;

public class Event  {

    public String pageName;
    public EVENTTYPE eventType;
    public String eventName;
    public long timestamp;
    /**
     * Starts as an empty HashMap, so getExtras does not return null unless setExtras has been
     * given null.
     */
    private Map<String, Object> extras =new HashMap<>();

    /**
     * The timestamp is not set here and stays 0 until setTimestamp is called.
     */
    public Event(EVENTTYPE eventType, String eventName, String pageName) {
        this.pageName= pageName;
        this.eventType = eventType;
        this.eventName = eventName;
    }


    /**
     * Each constant pairs a numeric code with a description string equal to its own name.
     */
    public static enum EVENTTYPE {
        ENGINE_INIT_TIME(0, "ENGINE_INIT_TIME"),
        PAGE_LOAD_TIME(1, "PAGE_LOAD_TIME"),
        PAGE_RENDER_TIME(2, "PAGE_RENDER_TIME"),
        FPS(3,"FPS"),
        PAGE_SUCCESS(4,"PAGE_SUCCESS");

        EVENTTYPE( int type,String des) {
            this.type=type;
            this.des = des;
        }

        private int type;
        private String des;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDes() {
            return des;
        }

        public void setType(String des) {
            this.des = des;
        }
    }
    /**
     * Returns the live map, so callers can add extras to it directly.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Replaces the whole map rather than merging into it.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

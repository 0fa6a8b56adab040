/*
 * Carries one report event. Its type selects the dispatcher's handler, its name the stage within
 * that handler, its page id the page, and its extras map the payload.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

import java.util.HashMap;
import java.util.Map;

/**
 * ReportEvent
 * - pageId
 * - type
 * - name
 * - extras
 */
public class ReportEvent {

    public String pageId;

    public EventType type;
    public String name;

    private Map<String, Object> extras = new HashMap<>();
    
    public ReportEvent(EventType type, String name, String pageId) {
        this.pageId = pageId;
        this.type = type;
        this.name = name;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public enum EventType {
        ENGINE_INIT_TIME(0, "ENGINE_INIT_TIME"),
        PAGE_LOAD_TIME(1, "PAGE_LOAD_TIME"),
        PAGE_RENDER_TIME(2, "PAGE_RENDER_TIME"),
        FPS(3, "FPS"),
        PAGE_SUCCESS(4, "PAGE_SUCCESS");

        /**
         * The constructor ignores both arguments, so the constants keep neither code nor
         * description.
         */
        EventType(int code, String description) {}
    }
}

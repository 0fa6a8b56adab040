/*
 * Sends each report event to the one handler registered for its type. The handlers live in a
 * lazily created, process-wide instance whose constructor builds the table once.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

import com.sankuai.mtflutter.mt_flutter_route.metrics.TaskStore;

import java.util.HashMap;
import java.util.Map;

public class EventDispatcher {

    private static volatile EventDispatcher instance;

    private final Map<ReportEvent.EventType, EventHandler> handlers;

    private EventDispatcher() {
        handlers = new HashMap<>();
        registerHandler(EngineInitHandler.class);
        registerHandler(PageLoadHandler.class);
        registerHandler(FpsHandler.class);
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            // The lock is on TaskStore's class object, so creation is serialized with any code
            // that synchronizes on that class.
            synchronized (TaskStore.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    private void registerHandler(Class<? extends EventHandler> handlerClass) {
        try {
            // Each handler needs an accessible no-argument constructor. A handler that fails to
            // build is printed and left out. A later handler with the same type would replace an
            // earlier one.
            EventHandler handler = handlerClass.newInstance();
            handlers.put(handler.getEventType(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatch(ReportEvent event) {
        notifyHandler(event);
    }

    private void notifyHandler(ReportEvent event) {
        // Events whose type has no handler, such as PAGE_RENDER_TIME or PAGE_SUCCESS, are dropped
        // without notice.
        if (handlers.containsKey(event.type)) {
            EventHandler handler = handlers.get(event.type);
            handler.handle(event);
        }
    }
}

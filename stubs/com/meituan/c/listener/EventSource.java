// Stand-in for the sniffer SDK's event source (outside code, not served by any registry).
package com.meituan.c.listener;

public class EventSource {
    public static class Event {
    }
}

// Stand-in for the remote-config host (a server, not rebuilt): keeps the published config of each type in process;
// publishing pushes the new value to the registered clients.
package com.meituan.android.common.horn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HornServer {
    private static final Map<String, String> configs = new ConcurrentHashMap<>();

    public static void publish(String type, String value) {
        configs.put(type, value);
        Horn.onPush(type, value);
    }

    static String fetch(String type) {
        return configs.get(type);
    }
}

// Stand-in for the remote-config SDK (outside code, not served by any registry): fetches each registered type from
// the config host, caches the value on disk and calls the type's callbacks on every change.
package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Horn {
    private static final Map<String, List<HornCallback>> callbacks = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> debugTypes = new ConcurrentHashMap<>();
    private static volatile SharedPreferences cache;
    private static volatile boolean debug;

    public static void init(Context context, boolean isDebug, Map<String, Object> params) {
        cache = context.getApplicationContext().getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
        debug = isDebug;
    }

    public static boolean isInit() {
        return cache != null;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void register(String type, HornCallback callback) {
        register(type, callback, null);
    }

    public static void register(String type, HornCallback callback, Map params) {
        List<HornCallback> list = callbacks.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(type, list);
        }
        list.add(callback);
        String fetched = HornServer.fetch(type);
        if (fetched != null) {
            store(type, fetched);
            callback.onChanged(true, fetched);
        } else {
            accessCache(type, callback);
        }
    }

    public static void accessCache(String type, HornCallback callback) {
        String value = cache == null ? null : cache.getString(type, null);
        callback.onChanged(value != null, value);
    }

    public static void debug(Context context, String type, boolean enable) {
        debugTypes.put(type, enable);
    }

    public static boolean isDebug(String type) {
        Boolean enable = debugTypes.get(type);
        return enable != null && enable;
    }

    static void onPush(String type, String value) {
        store(type, value);
        List<HornCallback> list = callbacks.get(type);
        if (list != null) {
            for (HornCallback callback : list) {
                callback.onChanged(true, value);
            }
        }
    }

    private static void store(String type, String value) {
        if (cache != null) {
            cache.edit().putString(type, value).apply();
        }
    }
}

// Stand-in for the statistics SDK (outside code, not served by any registry): keeps the environment, the page
// infos and every event written through its channels, stamped with the environment values.
package com.meituan.android.common.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Statistics {
    private static final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private static final Map<String, String> pageInfos = new ConcurrentHashMap<>();
    private static final Set<String> autoPvDisabled = Collections.synchronizedSet(new HashSet<String>());
    private static final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static volatile String defaultChannelName = "";
    private static volatile AbsEnvironment environment;
    private static volatile Context context;

    public static void setDefaultChannelName(String name) {
        defaultChannelName = name;
    }

    public static void initStatistics(Context ctx, AbsEnvironment env) {
        context = ctx.getApplicationContext();
        environment = env;
    }

    public static boolean isInitialized() {
        return environment != null;
    }

    public static Channel getChannel() {
        return getChannel(defaultChannelName);
    }

    public static Channel getChannel(String name) {
        String key = TextUtils.isEmpty(name) ? defaultChannelName : name;
        Channel channel = channels.get(key);
        if (channel == null) {
            channel = new Channel(key);
            channels.put(key, channel);
        }
        return channel;
    }

    public static void addPageInfo(String pageInfoKey, String cid) {
        pageInfos.put(pageInfoKey, cid);
    }

    public static String getPageCid(String pageInfoKey) {
        return pageInfos.get(pageInfoKey);
    }

    public static void disableAutoPVPD(String pageInfoKey) {
        autoPvDisabled.add(pageInfoKey);
    }

    public static boolean isAutoPVPDDisabled(String pageInfoKey) {
        return autoPvDisabled.contains(pageInfoKey);
    }

    public static List<Map<String, Object>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void record(Map<String, Object> event) {
        AbsEnvironment env = environment;
        if (env != null) {
            event.put("uuid", env.getUUID());
            event.put("uid", env.getUid());
            event.put("ch", env.getCh());
            event.put("app", env.getAPP());
            event.put("appName", env.getAppName());
            event.put("lat", env.getLat());
            event.put("lng", env.getLng());
        }
        event.put("stm", System.currentTimeMillis());
        events.add(event);
        Log.d("statistics", String.valueOf(event));
    }
}

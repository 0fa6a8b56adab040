/*
 * Builds analytics events from a page key, cid, bid, channel and parameter map, and writes them
 * through the Statistics library. Callers chain create, setChannel and addParams. build() then
 * checks the id prefixes and returns a ModelTrackerImpl that copies the fields and writes a model
 * view, click or edit to the named channel. Page view and page disappear events bypass the builder
 * through two static helpers.
 */
package com.sankuai.flutterlx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import java.util.HashMap;
import java.util.Map;

public class TrackEventBuilder {

    private String pageInfo;
    private String cid;
    private String bid;
    private String channel;
    private Object[] values;
    private String[] keys;
    /**
     * Starts empty, but addParams may replace it with the caller's own map.
     */
    private Map<String, Object> params = new HashMap<>();


    /**
     * 初始化需要写入的参数
     *
     * @param pageInfoKey 页面信息的key值
     * @param cid         cid值，必须以 "c" 开头
     * @param bid         bid值，必须以 "b" 开头
     */

    public static TrackEventBuilder create(String pageInfoKey, String cid, String bid) {
        return new TrackEventBuilder(pageInfoKey, cid, bid);
    }

    private static Map<String, Object> emptyIfNull(@Nullable Map<String, Object> map) {
        return map == null ? new HashMap<String, Object>() : map;
    }

    public static void trackPageView(String pageInfoKey, String cid, String channel, Map<String, Object> map) {
        // A null or empty channel is replaced with the empty string before the lookup; the page
        // key, cid and map pass through unchanged.
        Statistics.getChannel(TextUtils.isEmpty(channel) ? "" : channel).writePageView(pageInfoKey, cid, map);
    }


    public static void trackPageDisappear(String pageInfoKey, String cid, String channel, Map<String, Object> map) {
        Statistics.getChannel(TextUtils.isEmpty(channel) ? "" : channel).writePageDisappear(pageInfoKey, cid, map);
    }

    private TrackEventBuilder(String pageInfoKey, String cid, String bid) {
        this.pageInfo = pageInfoKey;
        this.cid = cid;
        this.bid = bid;
    }

    public TrackEventBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TrackEventBuilder addParams(Map<String, Object> params) {
        this.params = mergeParams(params, this.params);
        return this;
    }

    /**
     * Merges params1 into params2, and params1 wins on duplicate keys. Example: params2 {a=1,b=2}
     * and params1 {b=3} leave params2 mutated to {a=1,b=3}. If params2 is null or empty, params1
     * itself is returned, so the first addParams on a new builder adopts the caller's map.
     */
    private Map<String, Object> mergeParams(Map<String, Object> params1, Map<String, Object> params2) {
        Map<String, Object> params = params1;
        if (params2 != null && !params2.isEmpty() && params != null) {
            // Writes into params2 in place, so any other holder of that map sees the merged
            // entries.
            params2.putAll(params);
            params = params2;
        }

        return params;
    }


    /**
     * 校验CID、BID前缀并生成ModelTracker
     *
     * @return 写入埋点用的ModelTracker
     */

    public ModelTracker build() {
        if (!cid.startsWith("c")) {
            throw new IllegalArgumentException("\u8bf7\u68c0\u67e5CID\u914d\u7f6e:" + cid);
        }
        if (!bid.startsWith("b")) {
            throw new IllegalArgumentException("\u8bf7\u68c0\u67e5BID\u914d\u7f6e:" + bid);
        }


        if (keys != null && keys.length > 0 && values != null && values.length > 0) {
            int methodCount = keys.length;
            int lineCount = values.length;
            // Only pairs up to the shorter array are added. With 3 keys and 2 values, two entries
            // are put and the third key is dropped.
            int params_counts = methodCount > lineCount ? lineCount : methodCount;
            for (int index = 0; index < params_counts; index++) {
                params.put(keys[index], values[index]);
            }
        }

        // addParams(null) always leaves params null, and this step makes sure the tracker still
        // receives a map.
        params = emptyIfNull(params);

        return new ModelTrackerImpl(this);
    }

    private static class ModelTrackerImpl implements ModelTracker {
        private String cid;
        private String bid;
        private String pageInfo;
        private String channel;
        private Map<String, Object> params;


        private ModelTrackerImpl() {
        }

        private ModelTrackerImpl(TrackEventBuilder builder) {
            this.cid = builder.cid;
            this.bid = builder.bid;
            this.channel = builder.channel;
            this.pageInfo = builder.pageInfo;
            // The tracker shares the builder's map rather than copying it.
            this.params = builder.params;
        }

        @Override
        public void view() {
            getChannel().writeModelView(pageInfo, bid, params, cid);
        }

        @Override
        public void click() {
            getChannel().writeModelClick(pageInfo, bid, params, cid);
        }

        @Override
        public void edit() {
            getChannel().writeModelEdit(pageInfo, bid, params, cid);
        }


        @NonNull
        private Channel getChannel() {
            // The channel is looked up on every write; unlike in the static helpers, a null
            // channel is not replaced here.
            return Statistics.getChannel(channel);
        }
    }
}

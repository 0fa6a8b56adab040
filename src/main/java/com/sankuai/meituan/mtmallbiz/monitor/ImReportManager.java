/*
 * Collects IM health metrics as one process-wide instance. Counts and values go out through
 * ImMetricMonitor, and sent or received messages go to the server as a JSON post. Each connect
 * attempt is counted, and a check 20 seconds later reports again if markDisconnecting has not
 * cleared the connecting flag by then. Speed meters start and stop on the main thread, and a
 * connectivity receiver tags each running meter with connect or disconnect. Message reports made
 * before the IM uid is known are held per trigger and sent when onConnectionChanged sees
 * IM_CONNECT_SUCCESS.
 */
package com.sankuai.meituan.mtmallbiz.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.aurora.g;
import com.sankuai.common.utils.j;
import com.sankuai.meituan.mtmallbiz.utils.ApiClient;
import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.f_2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.entry.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对于IM连接、收发消息数、连接时长、发送消息失败原因做数据采集
 */
public class ImReportManager {
    /**
     * 延时检查连接超时
     */
    private Handler delayHandler = new Handler();
    /**
     * IM 未读消息数量
     */
    private int unreadCount;
    /**
     * IM 上报IM事件的次数
     */
    private Map<ImEvent, Integer> eventCounts = new HashMap<>();

    /**
     * 未创建MessageListener发送消息缓存（List）
     */
    private Map<MsgTrigger, List<n>> pendingMessages = new HashMap<>();
    /*发送方缓存的消息id信息*/
    private List<Long> cachedIds = new ArrayList<>();

    /**
     * 正在ing的event
     */
    private Set<ImEvent> runningEvents = new HashSet<>();
    /**
     * 测速打点统一在主线程执行
     */
    private Handler mainThreadHandler;

    /**
     * Field initializers run before this body, so networkReceiver is already set when it is
     * registered. delayHandler binds to the looper of the thread that first calls getInstance, so
     * that thread must have a looper.
     */
    private ImReportManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        g.b().registerReceiver(networkReceiver, intentFilter);
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The holder class delays construction, and with it the receiver registration, until this
     * first call.
     */
    public static ImReportManager getInstance() {
        return ReportManagerHolder.instance;
    }

    /**
     * IM 记录unread count
     *
     * @param count
     */
    public void setUnreadCount(int count) {
        // Kept only for the next checkUnreadCount comparison.
        unreadCount = count;
    }

    /**
     * IM 用于比较unread count
     *
     * @param sessionEntries
     */
    public void checkUnreadCount(List<a_2> sessionEntries) {
        // Adds up each session's c() count; a null list sums to 0.
        int sessionSum = 0;
        if (sessionEntries != null) {
            for (a_2 entry : sessionEntries) {
                sessionSum = sessionSum + entry.c();
            }
        }
        Logger.info("ImReportManager", "unread count : " + unreadCount
                + " unread session count : " + sessionSum);

        // Every call counts one comparison, and a mismatch counts the same event again with
        // another type. The mismatch rate is therefore unread_no_match divided by
        // unread_compare_count; for example, 2 out of 10 calls give 20%.
        reportCount(ImEvent.IM_GET_UNREAD_ERROR, TagKey.type, TagValue.unread_compare_count);
        if (unreadCount != sessionSum) {
            reportCount(ImEvent.IM_GET_UNREAD_ERROR, TagKey.type, TagValue.unread_no_match);
        }
    }


    /**
     * 连接请求已发，需要调用该方法打点
     */
    public void markConnecting() {
        // The flag is set before the check is posted; markDisconnecting clears it.
        connecting = true;
        //每次主动登录 ,无论网络是否OK, 都会reportCount
        reportCountTagged(ImEvent.IM_CONNECT_ERROR, TagKey.type, TagValue.need_connect);
        // Each call posts its own check and none is removed. Example: two calls 5 s apart give two
        // checks, and both report no_connect if the flag is still true.
        delayHandler.postDelayed(this::checkConnectTimeout, 20 * 1000L);
    }

    /**
     * 20秒后回调
     */
    private void checkConnectTimeout() {
        // Only the flag's value when the check runs matters. A markConnecting that follows
        // markDisconnecting makes an earlier pending check report as well.
        if (connecting) {
            // 说明20秒后连接会话依然没有建立成功，上报一次
            reportCountTagged(ImEvent.IM_CONNECT_ERROR, TagKey.type, TagValue.no_connect);
        }
    }

    private boolean connecting;

    /**
     * 连接请求已处理，在IM回调连接状态之后，调用该方法打点
     */
    public void markDisconnecting() {
        connecting = false;
    }

    /**
     * 通过广播监听网络变化
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // A receiver registered without a handler runs on the main thread. That is the same thread
        // as startMeter and stopMeter, so they do not change runningEvents during this loop.
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果相等的话就说明网络状态发生了变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // j.b(context) gives the connected state, which decides whether each running meter
                // gets a connect or a disconnect step.
                boolean isConnected = j.b(context);
                Logger.info("ImReportManager", "onReceive net work changed:" + isConnected);
                for (ImEvent event : runningEvents) {
                    com.meituan.metrics.speedmeter.b meter = com.meituan.metrics.speedmeter.b.c(event.name());
                    meter.e(isConnected ? "connect" : "disconnect");
                }
            }
        }
    };

    public void reportVoice() {
        // Both volumes are sent as single-value metrics under their own event names.
        float tipsVolume = AudioVolumeHelper.getInstance().getTipsVolume();
        float musicVolume = AudioVolumeHelper.getInstance().getMusicVolume();

        ImMetricMonitor.getInstance()
                .a(ImEvent.SYSTEM_TIPS_VOICE_VALUE.name(), Collections.singletonList(tipsVolume)).a();

        ImMetricMonitor.getInstance()
                .a(ImEvent.SYSTEM_MUSIC_VOICE_VALUE.name(), Collections.singletonList(musicVolume)).a();

        Logger.info("ImReportManager", "reportVoice:: SYSTEM_TIPS_VOICE_VALUE:" +
                tipsVolume + " SYSTEM_MUSIC_VOICE_VALUE:" + musicVolume);
    }

    /**
     * IM 上报发送消息相关数据
     *
     * @param messages
     * @param trigger
     */
    public void reportSendMsg(List<n> messages, MsgTrigger trigger) {
        // A uid of 0 from p() means the IM uid is not known yet, so messages are held instead of
        // posted.
        if (IMClient.a().p() == 0) {
            // IM uid 未获取到时先缓存消息，连接成功后再上报
            if (pendingMessages.get(trigger) != null) {
                // Earlier pending messages are appended to the caller's list, and that list then
                // becomes the stored one, so the list must be mutable. Example: pending [a] plus
                // new [b] stores [b, a].
                messages.addAll(pendingMessages.get(trigger));
            }
            pendingMessages.put(trigger, messages);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        List<SendMsgData> invokeList = buildSendData(messages, trigger);
        // If SendMsgData.obtain drops every message, nothing is posted; receive messages from the
        // user's own uid are dropped this way.
        if (invokeList.size() == 0) {
            return;
        }
        map.put("invokeList", invokeList);
        Logger.info("ImReportManager", "reportSendMsg: " + new Gson().toJson(invokeList));

        // The post is asynchronous. A response or a failure is only logged, and a failed batch is
        // not stored again.
        ApiClient.getInstance().postJsonRequest(null, "/api/thh/app/merchant/im/eventInvoke", null, map).enqueue(new f_2<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.info("ImReportManager", "reportSendMsg success: " + response.body());

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.info("ImReportManager", "reportSendMsg error: " + t.getMessage());
            }
        });
    }

    /**
     * 构建SendMsgData 数组，这边会转换messages
     *
     * @param messages
     * @param type
     * @return
     */
    private List<SendMsgData> buildSendData(List<n> messages, MsgTrigger type) {
        // Null results from obtain are skipped. For send messages, obtain also writes a
        // selfDefineMsgId into each message.
        List<SendMsgData> ret = new ArrayList<>(messages.size());

        for (n msg : messages) {
            SendMsgData data = SendMsgData.obtain(msg, type);
            if (data != null) {
                ret.add(data);
            }
        }
        return ret;
    }

    private int getEventCount(ImEvent event) {
        // An event that was never counted returns 0.
        return eventCounts.containsKey(event) ? eventCounts.get(event) : 0;
    }

    private void increaseEventCount(ImEvent event) {
        if (eventCounts.containsKey(event)) {
            eventCounts.put(event, eventCounts.get(event) + 1);
        } else {
            eventCounts.put(event, 1);
        }
    }

    public void beginTime(final ImEvent event) {
        Logger.info("ImReportManager", event.name() + " beginTime");
        // Start, stop and the receiver all run on the main thread, so runningEvents and the meters
        // change in a single order.
        mainThreadHandler.post(() -> startMeter(event));
    }

    private void startMeter(ImEvent event) {
        /*开始测速*/
        com.meituan.metrics.speedmeter.b.a(event.name(), true);
        // The event stays tracked so network changes can tag this meter until stopMeter removes
        // it.
        runningEvents.add(event);
    }

    public void endTime(ImEvent event, final Map<String, Object> tags) {
        Logger.info("ImReportManager", event.name() + " endTime"
                + " tags:" + JsonUtils.toJsonString(tags));
        // The main looper runs posts in order, so this runs after any earlier beginTime post for
        // the same event.
        mainThreadHandler.post(() -> stopMeter(event, tags));
    }

    private void stopMeter(ImEvent event, final Map tags) {
        // The meter is fetched before d(name) is called. If it is null, for example when endTime
        // comes without a beginTime, only the set is updated.
        com.meituan.metrics.speedmeter.b speedMeter = com.meituan.metrics.speedmeter.b.c(event.name());
        com.meituan.metrics.speedmeter.b.d(event.name());
        runningEvents.remove(event);
        if (speedMeter != null) {
            speedMeter.e(TagValue.end.name()).a(tags);
        }
    }

    public void reportResult(ImEvent event, TagValue value) {
        // An error code of 0 means none, so no error_code tag is set.
        reportResultWithCode(event, value, 0);
    }

    public void reportResultWithCode(ImEvent event, TagValue value, int errCode) {
        if (errCode != 0) {
            ImMetricMonitor.getInstance().a(TagKey.error_code.name(), String.valueOf(errCode));
        }

        // A value of 1 counts one occurrence. A null TagValue passes a null type tag.
        ImMetricMonitor.getInstance()
                .a(event.name(), Collections.singletonList(1F))
                .a(TagKey.type.name(), value == null ? null : value.name())
                .a();

        Logger.info("ImReportManager",
                "reportSendMsg: " + event.name() + " tagValue:" + value);
    }

    /**
     * IM上报连接状态改变之后新事件
     *
     * @param event
     * @param errorCodeKey
     * @param tagValue
     */
    public void onConnectionChanged(ImEvent event, TagKey errorCodeKey, TagValue tagValue) {
        /*连接成功后补报缓存的消息*/
        if (event == ImEvent.IM_CONNECT_SUCCESS) {
            // Held messages are sent before the connect-success count is reported.
            flushPendingMessages();
        }
        reportCountTagged(event, errorCodeKey, tagValue);
    }

    /**
     * 上报未连接时缓存的消息
     */
    private void flushPendingMessages() {
        // Each trigger's list is sent through reportSendMsg as its own request, and then the map
        // is emptied.
        if (pendingMessages.size() > 0) {
            for (Map.Entry<MsgTrigger, List<n>> entry : pendingMessages.entrySet()) {
                reportSendMsg(entry.getValue(), entry.getKey());
            }
            pendingMessages.clear();
        }
    }


    /**
     * IM上报带tag的count数据
     *
     * @param event
     * @param errorCodeKey
     * @param tagValue
     */
    public void reportCountTagged(ImEvent event, TagKey errorCodeKey, TagValue tagValue) {
        // The tag is set only when both key and value are non-null; otherwise only the count of 1
        // is sent.
        if (errorCodeKey != null && tagValue != null)
            ImMetricMonitor.getInstance().a(errorCodeKey.name(), tagValue.name());

        ImMetricMonitor.getInstance()
                .a(event.name(), Collections.singletonList(1F)).a();
        Logger.info("ImReportManager",
                "reportCount: " + event.name() + " tagValue:" + tagValue);
    }

    /**
     * IM上报count数据
     *
     * @param event
     * @param errorCodeKey
     * @param tagValue
     */
    public void reportCount(ImEvent event, TagKey errorCodeKey, TagValue tagValue) {
        // Same behaviour as reportCountTagged.
        reportCountTagged(event, errorCodeKey, tagValue);
    }

    public void reportValue(ImEvent name, Map<String, String> tags, float value) {
        ImMetricMonitor metric = ImMetricMonitor.getInstance();
        // Every tag is set before the value is sent; null or empty tags add none.
        if (tags != null && tags.size() > 0) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                metric.a(entry.getKey(), entry.getValue());
            }
        }
        metric.a(name.name(), Collections.singletonList(value)).a();
        Logger.info("ImReportManager",
                "reportCount: " + name.name() + " value:" + value + " tags:" + new Gson().toJson(tags));
    }

    /**
     * IM上报一次未读数量
     *
     * @param count
     */
    public void reportUnreadOnce(ImEvent event, int count) {
        // The count is sent as a float, so 3 unread becomes 3.0.
        ImMetricMonitor.getInstance()
                .a(event.name(), Collections.singletonList((float) count)).a();
        Logger.info("ImReportManager", "reportUnReadOnce: " + event.name() + " count:" + count);
    }


    public boolean isFirstEvent(ImEvent event) {
        // Counts are kept per event in memory for this instance. Example: two calls with the same
        // event return true, then false.
        boolean isFirst = getEventCount(event) == 0;
        increaseEventCount(event);
        return isFirst;
    }

    /**
     * 收发消息上报类型
     */
    public enum MsgTrigger {
        /**
         * The codes 1, 3 and 5 are what SendMsgData records as triggerType.
         */
        send(1),
        receive(3),
        init(5);
        private int value;

        MsgTrigger(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    private static class ReportManagerHolder {
        private static ImReportManager instance = new ImReportManager();
    }
}

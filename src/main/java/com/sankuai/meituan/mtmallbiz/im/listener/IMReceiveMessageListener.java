/*
 * Turns received IM chat messages into user alerts. It is a process-wide singleton. A batch is
 * reported, and only its first message is handled. The sender name comes from the message, then
 * from the "c_name" field of its extension JSON, and if both are empty, from an asynchronous vcard
 * lookup. A preview summary is built from the session, and then showNotification either posts a
 * system push notification or plays a sound with vibration. The choice depends on appForeground,
 * which callers must keep current through setAppForeground.
 */
package com.sankuai.meituan.mtmallbiz.im.listener;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.j;
import com.meituan.android.aurora.g;
import com.sankuai.meituan.mtmallbiz.MTMallBizApplication;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.monitor.ImEvent;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.monitor.TagKey;
import com.sankuai.meituan.mtmallbiz.monitor.TagValue;
import com.sankuai.meituan.mtmallbiz.plugins.FlutterNotificationPlugin;
import com.sankuai.meituan.mtmallbiz.push.channel.PushChannels;
import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.m;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.SessionId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMReceiveMessageListener implements IMClient.i {
    /**
     * Defaults to false, so until a caller sets it, messages produce push notifications rather
     * than sounds.
     */
    private boolean appForeground = false;

    /**
     * Holder-class idiom: the instance is created when getInstance() first touches InstanceHolder,
     * and class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static IMReceiveMessageListener instance = new IMReceiveMessageListener();
    }

    private IMReceiveMessageListener() {
    }

    public void setAppForeground(boolean b) {
        appForeground = b;
    }

    public static IMReceiveMessageListener getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void a(List<n> list, boolean isOffline) {
        Logger.info("IMReceiveMessageListener", "onReceived: " + list.size() + " offline: " + isOffline);
        ImReportManager.getInstance()
                .reportSendMsg(list, isOffline ? ImReportManager.MsgTrigger.init : ImReportManager.MsgTrigger.receive);
        if (list != null && !list.isEmpty()) {
            handleReceivedMessage(list.get(0));
        } else {
            ImReportManager.getInstance().reportCount(ImEvent.IM_RECEIVE_MESSAGE_ERROR,
                    TagKey.error_code, TagValue.push_message_empty);
        }
    }

    /**
     * Works out a sender name and summary, then shows the notification either at once or after the
     * vcard callback returns.
     */
    private void handleReceivedMessage(n message) {
        String senderName = message.getFromName();

        if (TextUtils.isEmpty(senderName)) {
            JSONObject jb;
            String s = message.getExtension();
            try {
                jb = new JSONObject(s);
                // A missing key or invalid JSON throws. The exception is printed and senderName
                // stays empty, which sends control to the vcard lookup below.
                senderName = jb.getString("c_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A session entry is built from the message and given its SessionId. The UI helper then
        // reads the display text from field p of that entry.
        com.sankuai.xm.im.session.entry.a_2 session = new com.sankuai.xm.im.session.entry.a_2();
        session.a(message);
        SessionId sessionId = SessionId.a(message);
        session.a(sessionId.g());
        String messageStr = com.sankuai.xm.ui.a.a_2.a(session).p;
        // This is computed before any async lookup, so the callback captures a ready summary.
        final String summary = getMessageSummary(message, messageStr);

        if (TextUtils.isEmpty(senderName)) {
            // The vcard lookup is asynchronous. The notification appears only when onSuccess gets
            // non-null info, and a failure only logs and reports IM_SENDER_ERROR.
            com.sankuai.xm.im.vcard.h.a().a(message, new com.sankuai.xm.im.a_2() {
                @Override
                public void onSuccess(Object o) {
                    onInfoLoaded((com.sankuai.xm.im.vcard.a.a_2) o);
                }

                public void onInfoLoaded(com.sankuai.xm.im.vcard.a.a_2 info) {
                    if (info == null) return;
                    // A null name becomes "", which showNotification later replaces with its
                    // default label.
                    String name = (info.c == null ? "" : info.c);
                    showNotification(name, session.d(), summary);
                }

                @Override
                public void onFailure(int code, String error) {
                    Logger.info("IMReceiveMessageListener", "queryUIInfoByMessage:: error: " + error);
                    ImReportManager.getInstance().reportCount(ImEvent.IM_SENDER_ERROR,
                            TagKey.type, TagValue.im_receive_message);
                }
            });
        } else {
            showNotification(senderName, session.d(), summary);
        }
    }

    /**
     * Only messages of type m have their own summaries: b() == 15 gives the product summary
     * string, and b() == 40 gives the order summary string. Any other message uses the session
     * text passed in.
     */
    private String getMessageSummary(n message, String messageStr) {
        if (message instanceof m) {
            m gm = (m) message;
            if (gm.b() == 15) {
                return g.b().getString(R.string.session_content_summart_product);
            } else if (gm.b() == 40) {
                return g.b().getString(R.string.session_content_summart_order);
            }
        }
        return messageStr;
    }

    /**
     * Builds the deep link carried by the notification, with chat id a() and peer id b() from the
     * SessionId, plus fixed lch and pushid parameters.
     */
    private String buildSessionUrl(SessionId id) {
        return "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/im/startSession?" + "chatId=" + id.a()
                + "&peerDxId=" + id.b() + "&lch=push&pushid=1001537";
    }


    /**
     * The masked name shows only its first and last characters. If masking leaves an empty name,
     * the fixed buyer label is used instead.
     */
    private void showNotification(String senderName, SessionId sessionId, String summary) {
        String maskSenderName = maskName(senderName);
        if (TextUtils.isEmpty(maskSenderName)) {
            maskSenderName = "商城买家";
        }
        String url = buildSessionUrl(sessionId);

        Logger.info("IMReceiveMessageListener", "showNotification::mAppForeground: " + appForeground
                + " url: " + url);

        // In the background, a system notification is posted. In the foreground, only sound and
        // vibration are played, and the deep link is logged but not used.
        if (!appForeground) {
            pushNotification(maskSenderName, sessionId, summary, url);
        } else {
            playNotificationSound();
        }
    }


    /**
     * Builds the push JSON (an id, title, content, url and a "msg" channel category) and passes it
     * to the push service via j. Sound availability is then reported, where "sound" is 1 when the
     * volume is above 0.
     */
    private void pushNotification(String maskSenderName, SessionId sessionId, String summary, String url) {
        try {
            JSONObject json = new JSONObject();
            // Using the current time in milliseconds as the id gives each notification its own
            // value, unless two are built in the same millisecond.
            json.put("pushmsgid", String.valueOf(System.currentTimeMillis()));
            json.put("title", maskSenderName);
            json.put("content", summary);
            json.put("url", url);

            JSONObject channelJson = new JSONObject();
            channelJson.put("category", "msg");
            json.put("channelInfo", channelJson);

            j.a(g.b()).a(json);

            Map<String, String> extras = PushChannels.getReportTags(g.b(), "ps");
            int volume = AudioVolumeHelper.getInstance().getVolume();
            extras.put("sound", String.valueOf(volume > 0 ? 1 : 0));
            ImReportManager.getInstance()
                    .reportValue(ImEvent.IM_NOTIFICATION_SOUND_BG, extras, volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names longer than 2 characters keep their first and last characters with a star for each one
     * between: "abcde" becomes "a***e". Names of 1 or 2 characters, such as "ab", are returned
     * unchanged.
     */
    private String maskName(String senderName) {
        if (senderName.length() > 2) {
            int len = senderName.length();
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<senderName.length()-2; i++) {
                sb.append("*");
            }

            char f = senderName.charAt(0);
            String mid = sb.toString();
            char e = senderName.charAt(len - 1);
            return f + mid + e;
        }
        return senderName;
    }

    /**
     * Reads the stored sound setting, where 1 selects the ringtone and any other value, including
     * the default of 2 when unset, selects the short notify sound. It then reports the volume, as
     * in pushNotification, and vibrates.
     */
    public void playNotificationSound() {
        int intValue = CipStorageManager.getInstance()
                .getCenter("notify_channel")
                .getInteger("app_notification_sound_new", 2);
        Logger.info("IMReceiveMessageListener", "playNotificationSound:: soundSwitch:" + intValue);
        if (intValue == 1){
            FlutterNotificationPlugin.playRingtone();
        }else {
            FlutterNotificationPlugin.playNotifySound();
        }

        int volume = AudioVolumeHelper.getInstance().getVolume();
        Map<String, String> extras = new HashMap<>();
        extras.put("sound", String.valueOf(volume > 0 ? 1 : 0));
        ImReportManager.getInstance().reportValue(ImEvent.IM_NOTIFICATION_SOUND_FORGROUND, extras, volume);
        try {
            Vibrator vibrator = (Vibrator) g.b().getSystemService(Context.VIBRATOR_SERVICE);
            // The timings are in milliseconds and alternate off and on: wait 250, vibrate 400,
            // wait 250, vibrate 400. A repeat index of -1 plays the pattern once.
            long[] pattern = new long[]{250, 400, 250, 400};
            // VibrationEffect exists only from API 26 (O). Older devices use the deprecated long[]
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        } catch (Throwable ignored) {}
    }
}

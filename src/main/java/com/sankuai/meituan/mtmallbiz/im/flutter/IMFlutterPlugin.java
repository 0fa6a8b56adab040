package com.sankuai.meituan.mtmallbiz.im.flutter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.sankuai.meituan.mtmallbiz.MTMallBizApplication;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.im.chat.IMDraftMessage;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.im.util.ChatTimeFormatter;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.m;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.SessionId;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private          MethodChannel channel;
    private          Handler     mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel= new MethodChannel(binding.getBinaryMessenger(), "com.sankuai.wme/im");
        channel.setMethodCallHandler(this);

        IMManager.getInstance().registerSessionChangeListener((unReadCount, sessionList, draftMsgList) -> pushSessionChanged(unReadCount, sessionList,draftMsgList));
        Logger.i("IMFlutterPlugin", "[ImStatusWidget] registerImStatusChangedListener: ");
        IMManager.getInstance().setImStatusListener(imStatusMap -> onImStatusChanged(imStatusMap));
        IMManager.getInstance().setChangeListener(this::onOnlineStatusChanged);
    }



    private void pushSessionChanged(int unReadCount, List<com.sankuai.xm.im.session.entry.a_2> sessionList, List<IMDraftMessage> draftMsgList) {
        Logger.i("IMFlutterPlugin", "onSessionChanged unReadCount: " + unReadCount + " sessionList.size: " + (sessionList == null ? 0 : sessionList.size()));
        long time = SystemClock.elapsedRealtime();
        List<Map<String, Object>> sessionMapList = convertSessions(sessionList);
        List<Map<String, Object>> draftMapList = convertDrafts(draftMsgList);
        Map resultMap = new HashMap<>();
        resultMap.put("unreadCount", unReadCount);
        resultMap.put("sessions", sessionMapList);
        resultMap.put("time", time);
        resultMap.put("draftInfoList", draftMapList);
        mainHandler.post(() -> invokeSessionChanged(resultMap));
    }

    private void invokeSessionChanged(Map resultMap) {
        if (channel != null) {
            channel.invokeMethod("onSessionChanged", resultMap);
        }
    }


    private void onImStatusChanged(Map imStatusMap) {
        Logger.i("IMFlutterPlugin", "[ImStatusWidget] imStatusChanged: " + (new Gson().toJson(imStatusMap)));
        mainHandler.post(() -> invokeImStatus(imStatusMap));
    }

    private void invokeImStatus(Map imStatusMap) {
        if (channel != null) {
            channel.invokeMethod("onGetImStatus", imStatusMap);
        }
    }

    private void onOnlineStatusChanged() {
        mainHandler.post(() -> invokeOnlineStatusChange());
    }

    private void invokeOnlineStatusChange() {
        if (channel != null) {
            channel.invokeMethod("changeOnLineStatus", null);
        }
    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        final String method = call.method;
        Logger.i("IMFlutterPlugin", "IMFlutterPlugin onMethodCall: " + method);
        switch (method) {
            case "getAllSession":
                IMManager.getInstance().loadAllSessions();
                result.success(null);
                break;
            case "getUid":
                long uid = IMClient.a().p();
                result.success(uid);
                break;
            case "getSystemTime":
                long time = SystemClock.elapsedRealtime();
                result.success(time);
                break;
            case "getImStatus":
                IMManager.getInstance().notifyImStatus();
                result.success(null);
                break;
            case "saveImStatus":
                boolean onLine = (boolean) call.argument("im_on_line");
                IMManager.getInstance().setImOnline(onLine);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private List<Map<String, Object>> convertSessions(List<com.sankuai.xm.im.session.entry.a_2> sessionList) {
        List<Map<String, Object>> sessionMapList = new ArrayList<>();
        if (sessionList != null) {
            for (com.sankuai.xm.im.session.entry.a_2 session : sessionList) {
                Map<String, Object> sessionMap = convertSession(session);
                sessionMapList.add(sessionMap);
            }
        }
        return sessionMapList;
    }

    private Map<String, Object> convertSession(com.sankuai.xm.im.session.entry.a_2 session) {
        Map<String, Object> sessionMap = new HashMap<>();
        try {
            if (session != null && session.a() != null) {
                n lastMessage = session.a();
                sessionMap.put("category", lastMessage.getCategory());
                sessionMap.put("chatId", lastMessage.getChatId());
                sessionMap.put("unread", session.c());
                sessionMap.put("stamp", lastMessage.getSts());
                sessionMap.put("timeString", ChatTimeFormatter.formatChatDate(lastMessage.getSts()));
                sessionMap.put("msgUuid", lastMessage.getMsgUuid());
                sessionMap.put("fromUid", lastMessage.getFromUid());
                sessionMap.put("msgType", lastMessage.getMsgType());
                sessionMap.put("msgStatus", lastMessage.getMsgStatus());
                sessionMap.put("fromName", lastMessage.getFromName());
                sessionMap.put("extension", lastMessage.getExtension());
                sessionMap.put("peerAppId", lastMessage.getPeerAppId());
                sessionMap.put("groupName", lastMessage.getGroupName());
                sessionMap.put("contentSummary", getContentSummary(session));
                sessionMap.put("channel", lastMessage.getChannel());
                long peerUid = lastMessage.getPeerUid();
                // Without a peer uid, take it from the session id for category 3 / pub category 5 messages
                if (peerUid == 0 && lastMessage.getCategory() == 3 && lastMessage.getPubCategory() == 5) {
                    peerUid = SessionId.a(lastMessage).b();
                }
                sessionMap.put("peerUid", peerUid);
                sessionMap.put("direction", lastMessage.getDirection());

                if (lastMessage instanceof m) {
                    byte[] body = ((m) lastMessage).a();
                    try {
                        sessionMap.put("body", new String(body, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("IMFlutterPlugin", "convertSessionToMap error: " + e.getMessage());
        }
        return sessionMap;
    }

    private List<Map<String, Object>> convertDrafts(List<IMDraftMessage> draftMsgList) {
        List<Map<String, Object>> draftMapList = new ArrayList<>();
        if (draftMsgList != null) {
            for (IMDraftMessage session : draftMsgList) {
                Map<String, Object> draftMap = convertDraft(session);
                draftMapList.add(draftMap);
            }
        }
        return draftMapList;
    }

    private Map<String, Object> convertDraft(IMDraftMessage session) {
        Map<String, Object> sessionMap = new HashMap<>();
        if (session == null) {
            return sessionMap;
        }
        sessionMap.put("draft", session.draft);
        sessionMap.put("time", session.time);
        sessionMap.put("chat_id", session.chat_id);
        sessionMap.put("peer_uid", session.peer_uid);
        return sessionMap;
    }

    private String getContentSummary(com.sankuai.xm.im.session.entry.a_2 session) {
        n message = session.a();

        if (message instanceof m) {
            int msgType = ((m) message).b();
            if (msgType == 15) {
                return com.meituan.android.aurora.g.b().getString(R.string.session_content_summart_product);
            } else if (msgType == 40) {
                return com.meituan.android.aurora.g.b().getString(R.string.session_content_summart_order);
            }
        }

        return com.sankuai.xm.ui.a.a_2.b(session);
    }
}

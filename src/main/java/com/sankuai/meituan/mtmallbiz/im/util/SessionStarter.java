/*
 * Opens a customer chat session in the IM UI. Callers pass either ids or a string map whose chatId
 * and peerDxId are parsed to longs; both paths end in openCustomerSession, which builds a
 * SessionId for business type 1032 and starts it with a provider that creates
 * CustomerChatFragment. The start result is logged, and a -1 result triggers IMManager init and
 * connect without starting the session again.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.im.chat.CustomerChatFragment;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.ui.IMUIManager;

import java.util.Map;

public class SessionStarter {

    public static void openFromParams(Context context, Map<String, String> params) {
        openFromMap(context, params);
    }

    public static void openCustomerSession(Context context, long cId, long pId) {
        int code = startChatActivity(context, 1032, SessionId.obtain(cId, pId, 3,
                (short) 0, (short) 1032));

        // Only a code of 0 counts as success.
        if (code == 0) {
            Logger.info("StartSessionUtil", "openCustomerSession success");
        } else {
            Logger.error("StartSessionUtil", "openCustomerSession fail");
        }
    }

    private static void openFromMap(Context context, Map<String, String> map) {
        long cId = parseChatId(map);
        long pId = parsePeerDxId(map);
        openCustomerSession(context, cId, pId);
    }

    /**
     * A missing, empty or non-numeric chatId gives 0; a bad value is only logged.
     */
    private static long parseChatId(Map<String, String> map) {
        long cId = 0L;
        try {
            if (!TextUtils.isEmpty(map.get("chatId"))) {
                cId = Long.parseLong(map.get("chatId"));
            }
        } catch (NumberFormatException e) {
            Logger.warn("StartSessionUtil", "parseChatId exception: " + e.getMessage());
        }
        return cId;
    }

    /**
     * A missing, empty or non-numeric peerDxId gives 0, and a bad value is only logged.
     */
    private static long parsePeerDxId(Map<String, String> map) {
        long pId = 0L;
        try {
            if (!TextUtils.isEmpty(map.get("peerDxId"))) {
                pId = Long.parseLong(map.get("peerDxId"));
            }
        } catch (NumberFormatException e) {
            Logger.warn("StartSessionUtil", "isSameDay exception: " + e.getMessage());
        }
        return pId;
    }


    private static int startChatActivity(Context context, int viewType, SessionId sessionId) {
        SessionParams sessionParams = new SessionParams();
        int code = IMUIManager.getInstance().startSession(context, sessionId,
                createSessionProvider(viewType), sessionParams);
        // Runs before the code is returned, so reconnection begins whatever the caller does with
        // the result.
        handleStartResult(code);
        return code;
    }

    /**
     * Each call returns a new provider, and every fragment it creates is a CustomerChatFragment.
     */
    private static SessionProvider createSessionProvider(int viewType) {
        return new SessionProvider() {
            @Override
            public SessionFragment createSessionFragment() {
                return new CustomerChatFragment();
            }
        };
    }

    private static void handleStartResult(int code) {
        Logger.info("StartSessionUtil", "handleStartChatActivityCode: " + code);
        // -1 reinitialises and reconnects IM; the session start itself isn't retried here.
        if (code == -1) {
            IMManager.getInstance().init();
            IMManager.getInstance().connect();
        }
    }
}

/*
 * Keeps one process-wide holder that starts the chat SDK and connects it with an identity taken
 * from merchant data. It also keeps a cached session list and a draft list and pushes both to
 * registered SessionListCallback objects. connect requests merchant info, and both the success and
 * the failure paths end in doConnect, which picks the passport and token. The uid-and-token
 * callback of connectListener runs loadAllSessions, which replaces the cache; later session
 * callbacks merge into that same list instance. A separate map of two status flags, mirrored into
 * storage, feeds ImStatusListener.
 */
package com.sankuai.meituan.mtmallbiz.im.manager;

import android.support.annotation.Nullable;

import com.meituan.android.aurora.g;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.epassport.base.datastore.User;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.bean.MerchatInfoData;
import com.sankuai.meituan.mtmallbiz.im.chat.IMDraftMessage;
import com.sankuai.meituan.mtmallbiz.im.listener.IMDataConnectListener;
import com.sankuai.meituan.mtmallbiz.im.listener.IMDataMessageListener;
import com.sankuai.meituan.mtmallbiz.im.listener.IMReceiveMessageListener;
import com.sankuai.meituan.mtmallbiz.im.listener.SessionListCallback;
import com.sankuai.meituan.mtmallbiz.im.util.CustomerVCardInit;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;
import com.sankuai.meituan.mtmallbiz.monitor.ImEvent;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.monitor.TagKey;
import com.sankuai.meituan.mtmallbiz.monitor.TagValue;
import com.sankuai.meituan.mtmallbiz.net.NetworkUtils2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.d_2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMManager {

    /**
     * Receives every connectListener callback in list order. It is a plain ArrayList with no
     * locking.
     */
    private List<IMClient.d> connectListeners = new ArrayList<>();

    /**
     * Each callback gets the unread total, the cached session list and the draft list on every
     * notifySessionList. Duplicates are not filtered, so a callback added twice is called twice.
     */
    private List<SessionListCallback> sessionChangeListeners = new ArrayList<>();

    /**
     * loadAllSessions replaces this list wholesale, then addSessions and removeSessions edit it in
     * place. Listeners receive this same instance.
     */
    private List<com.sankuai.xm.im.session.entry.a_2> sessionList = new ArrayList<>();

    private static volatile IMManager instance;

    /**
     * Null until loadAllSessions runs. After that, updateDrafts clears and refills this same list
     * instead of replacing it.
     */
    private List<IMDraftMessage> draftMessages;

    /**
     * Null until setImOnline first runs. Once the map exists it always holds im_on_line, because
     * setImOnline is the only place that creates it and it puts that key at once.
     */
    private Map<String, Boolean> imStatusMap;

    private ImStatusListener imStatusListener;

    private ShopChangeListener changeListener;

    private MerchatInfoData.ShopInfoVO shopInfo;

    /**
     * Sampled each time the app goes to background. It starts as true, so a foreground event
     * before any background event does not start connect timing.
     */
    private boolean networkConnected = true;

    private IMManager() {
    }

    /**
     * Uses double-checked locking. The volatile field lets the unlocked first read see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both status flags are stored here under their map keys, so getStatus can read them when
     * imStatusMap is still null.
     */
    private CIPStorageCenter getStorage() {
        return CipStorageManager.getInstance().getCenter("im_channel");
    }

    /**
     * The value 1032 is passed here, in the theme call, in the libImCids set, to the
     * receive-message listener and in both listener methods, so all of these must change together.
     * init also adds merchantIdChangeListener, which drives later reconnects.
     */
    public void init() {
        Logger.info("IMManager", "init: ");
        com.sankuai.xm.ui.a_2.a().a(AppContextHolder.getAppContext(), (short) 53, (short) 1032, AppEnv.AppVersion.getVersionName(), getImEnvironment());
        com.sankuai.xm.ui.a_2.a().a((short) 1032, R.style.mtmallbiz_xm_sdk_theme_style);
        IMClient.a().b(true);
        IMClient.a().k().b(true);
        Map<c_2.b, c_2.a_2> extensionMap = new HashMap<>();
        extensionMap.put(c_2.b.PUB_CHAT, new c_2.a_2());
        extensionMap.put(c_2.b.GROUP_CHAT, new c_2.a_2());
        com.sankuai.xm.ui.a_2.a().a(extensionMap);
        Set<Short> libImCids = new HashSet<>();
        libImCids.add((short) 1032);
        IMClient.a().a(libImCids);
        com.sankuai.xm.e.c_2.a().a(new IMDataConnectListener());
        d_2.d().a(new IMDataMessageListener());
        CustomerVCardInit.registerCustomerVCard();
        MerchantInfoManager.getInstance().addMerchantIdListener(merchantIdChangeListener);
        IMClient.a().a((short) 1032, IMReceiveMessageListener.getInstance());
        // onBackground samples network availability. The next onForeground starts IM_CONNECT_TIME
        // only if that sample was false, and the CONNECTED case in reportConnectStatus then ends
        // that timing.
        AppStatusMonitor.getInstance().addListener(new AppStatusMonitor.StatusListener() {
            @Override
            public void onForeground() {
                if (!networkConnected) {
                    ImReportManager.getInstance().beginTime(ImEvent.IM_CONNECT_TIME);
                }
            }

            @Override
            public void onBackground() {
                // Every background reports one tagged count, plus a second none_net tagged count
                // when no network is available.
                networkConnected = NetworkUtils2.isNetworkAvailable(g.b());
                Logger.info("IMManager", "onBackground:: isNetworkConnected:" + networkConnected);
                ImReportManager.getInstance().reportCountTagged(ImEvent.APP_BACKGROUND_NET_WORK_AVAILABLE, TagKey.type, TagValue.on_background);
                if (!networkConnected) {
                    ImReportManager.getInstance().reportCountTagged(ImEvent.APP_BACKGROUND_NET_WORK_AVAILABLE, TagKey.type, TagValue.none_net);
                }
            }
        });
    }

    /**
     * Does not connect directly. The merchant-info request goes first, and merchantInfoCallback
     * calls doConnect on every outcome.
     */
    public void connect() {
        Logger.info("IMManager", "connect");
        MerchantInfoManager.getInstance().requestMerchantInfo(merchantInfoCallback);
    }

    private MerchantInfoCallback merchantInfoCallback = new MerchantInfoCallback();

    /**
     * A failed request, a payload that fails the cast, or an isOpenSeparate that throws all fall
     * back to doConnect(false). On a failed cast, shopInfo keeps its earlier value.
     */
    class MerchantInfoCallback extends MerchantInfoManager.ImMerchantCallback {
        @Override
        public void onSuccess(Object success) {
            super.onSuccess(success);
            Logger.info("IMManager", "connect getMerchantInfo onSuccess " + success);
            try {
                MerchatInfoData data = (MerchatInfoData) success;
                shopInfo = data.shopInfoVO;
                doConnect(data.isOpenSeparate());
            } catch (Exception e) {
                Logger.info("IMManager", "connect getMerchantInfo onSuccess Exception:" + e);
                doConnect(false);
            }
        }

        @Override
        public void onFailure2(@Nullable String errorMessage) {
            super.onFailure2(errorMessage);
            Logger.info("IMManager", "connect getMerchantInfo error:" + errorMessage);
            doConnect(false);
        }
    }

    /**
     * With separate accounts on, passport is the business account id as text; otherwise it is the
     * merchant id. A missing user gives an empty token instead of stopping, and a null shopInfo
     * gives an empty name.
     */
    private void doConnect(boolean isOpenSeparate) {
        // This runs on every connect, so the b calls here and the a calls in registerListeners
        // always receive the same two field instances.
        unregisterListeners();
        registerListeners();
        String passport;
        if (isOpenSeparate) {
            passport = String.valueOf(UserCenter2.getInstance().getBizAcctIdOrZero());
        } else {
            passport = MerchantInfoManager.getInstance().getMerchantId();
        }
        String token;
        User user = UserCenter2.getInstance().getUser();
        if (user != null) {
            token = user.getAccessToken();
        } else {
            token = "";
        }
        com.sankuai.xm.ui.a_2.a().a(shopInfo != null ? shopInfo.name : "");
        com.sankuai.xm.ui.a_2.a().a(passport, token);
        Logger.info("IMManager", "doConnect passport:" + passport + ",isOpenSeparate:" + isOpenSeparate);

        ImReportManager.getInstance().markDisconnecting();
    }

    /**
     * Every merchant-id change reruns the whole connect path, including a new merchant-info
     * request.
     */
    private MerchantInfoManager.MerchantIdChangeListener merchantIdChangeListener = new MerchantInfoManager.MerchantIdChangeListener() {
        @Override
        public void onMerchantIdChanged() {
            Logger.info("IMManager", "merchantIdChangeListener onChanged");
            connect();
        }
    };

    public void disconnect() {
        Logger.info("IMManager", "disConnect ");
        com.sankuai.xm.ui.a_2.a().e();
    }

    public MerchatInfoData.ShopInfoVO getShopInfo() {
        return shopInfo;
    }

    public void registerSessionChangeListener(SessionListCallback listener) {
        sessionChangeListeners.add(listener);
        Logger.info("IMManager", "registerSessionChangeListener: " + sessionChangeListeners.size());
    }

    private void registerListeners() {
        IMClient.a().a((short) 1032, sessionListener);
        IMClient.a().a(connectListener);
    }

    private void unregisterListeners() {
        IMClient.a().b((short) 1032, sessionListener);
        IMClient.a().b(connectListener);
    }

    /**
     * Release builds always use ENV_RELEASE, whatever DevConfig says. Otherwise network env 3 maps
     * to staging, 4 maps to release, and any other value, for example 1, maps to test.
     */
    private com.sankuai.xm.network.f.e getImEnvironment() {
        com.sankuai.xm.network.f.e env;
        if (AppEnv.AppVersion.isRelease()) {
            env = com.sankuai.xm.network.f.e.ENV_RELEASE;
        } else {
            switch (DevConfig.getInstance().getNetworkEnv()) {
                case 3:
                    env = com.sankuai.xm.network.f.e.ENV_STAGING;
                    break;
                case 4:
                    env = com.sankuai.xm.network.f.e.ENV_RELEASE;
                    break;
                default:
                    env = com.sankuai.xm.network.f.e.ENV_TEST;
                    break;
            }
        }
        Logger.debug("IMManager", "getIMEnvironment:" + env);
        return env;
    }


    /**
     * Both callbacks merge into the cached sessionList, which is empty until loadAllSessions fills
     * it. Drafts are re-read each time.
     */
    private IMClient.f sessionListener = new IMClient.f() {
        @Override
        public void a(List<com.sankuai.xm.im.session.entry.a_2> entityList) {
            Logger.info("IMManager", "onSessionChanged: " + entityList.size());
            List<IMDraftMessage> drafts = getDraftMessages();
            notifySessionList(addSessions(entityList), updateDrafts(drafts));
        }

        @Override
        public void b(List<com.sankuai.xm.im.session.entry.a_2> entityList) {
            Logger.info("IMManager", "onSessionDeleted: " + entityList.size());
            List<IMDraftMessage> drafts = getDraftMessages();
            notifySessionList(removeSessions(entityList), updateDrafts(drafts));
        }
    };

    /**
     * Drops every cached session whose d() equals that of a deleted entry, then returns the cache
     * itself. For example, cached [A, B, C] with deletion [B] leaves [A, C]. Deleted entries with
     * no cached match are ignored.
     */
    private List<com.sankuai.xm.im.session.entry.a_2> removeSessions(List<com.sankuai.xm.im.session.entry.a_2> entityList) {
        List<com.sankuai.xm.im.session.entry.a_2> sessions = new ArrayList<>();
        for (com.sankuai.xm.im.session.entry.a_2 session : sessionList) {
            if (containsSession(entityList, session)) {
                sessions.add(session);
            }

        }
        sessionList.removeAll(sessions);
        return sessionList;
    }

    /**
     * Removes cached sessions that match an incoming one by d(), then puts all incoming entries at
     * the front in their given order. For example, cached [A, B, C] with change [C2, D], where C2
     * shares C's d(), becomes [C2, D, A, B]. Incoming entries are not de-duplicated among
     * themselves.
     */
    private List<com.sankuai.xm.im.session.entry.a_2> addSessions(List<com.sankuai.xm.im.session.entry.a_2> entityList) {
        List<com.sankuai.xm.im.session.entry.a_2> sessions = new ArrayList<>();
        for (com.sankuai.xm.im.session.entry.a_2 session : sessionList) {
            if (containsSession(entityList, session)) {
                sessions.add(session);
            }
        }
        sessionList.removeAll(sessions);
        sessionList.addAll(0, entityList);
        return sessionList;
    }

    /**
     * Clears and refills draftMessages in place, so any list reference handed out earlier shows
     * the current drafts. It relies on loadAllSessions having set draftMessages first.
     */
    private List<IMDraftMessage> updateDrafts(List<IMDraftMessage> drafts) {
        draftMessages.clear();
        draftMessages.addAll(0, drafts);
        return draftMessages;
    }

    /**
     * A linear scan comparing d() with equals, so each merge costs cached size times batch size
     * comparisons.
     */
    private boolean containsSession(List<com.sankuai.xm.im.session.entry.a_2> sessions,
                                    com.sankuai.xm.im.session.entry.a_2 target) {
        for (com.sankuai.xm.im.session.entry.a_2 session : sessions) {
            if (session.d().equals(target.d())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter shadows the sessionList field, so this sums c() over whatever list the caller
     * passes. A null list counts as zero.
     */
    private int getUnreadCount(List<com.sankuai.xm.im.session.entry.a_2> sessionList) {
        Logger.info("IMManager", "getSessionUnReadCount sessionList.size:" + ((sessionList == null) ? 0 : sessionList.size()));
        if (sessionList == null) return 0;
        int unreadCount = 0;
        for (com.sankuai.xm.im.session.entry.a_2 session : sessionList) {
            unreadCount += session.c();
        }
        return unreadCount;
    }

    /**
     * Reads the drafts before the request so the callback can pass them along. The timing started
     * here is ended by the first notifySessionList.
     */
    public void loadAllSessions() {
        Logger.info("IMManager", "getAllSession method be call");
        draftMessages = getDraftMessages();
        ImReportManager.getInstance().beginTime(ImEvent.IM_UNREAD_SESSION_TIME);
        IMClient.a().a(new IMClient.g<List<com.sankuai.xm.im.session.entry.a_2>>() {
            @Override
            public void a(List<com.sankuai.xm.im.session.entry.a_2> sessions) {
                // A null result becomes an empty list, so sessionList is never set to null and
                // later merges always have a list to edit.
                if (sessions == null) sessions = new ArrayList<>();
                // Adopts the returned list instance as the cache, so addSessions and
                // removeSessions edit it directly from then on.
                sessionList = sessions;
                if (draftMessages == null) {
                    new ArrayList<>();
                }
                List<com.sankuai.xm.im.session.entry.a_2> sList = sessions;
                List<IMDraftMessage> dList = draftMessages;
                notifySessionList(sList, dList);

            }

            // On failure, the cache and the listeners are left as they were; only the error is
            // logged.
            @Override
            public void onFailure(int code, String reason) {
                super.onFailure(code, reason);
                Logger.info("IMManager", "getAllSession onFailure, code: " + code + " message:" + reason);
            }
        });
    }

    /**
     * Never returns null. Any exception from the draft lookup is printed and an empty list is
     * returned, and convertDrafts returns an empty list for null input.
     */
    public List<IMDraftMessage> getDraftMessages() {
        List<com.sankuai.xm.ui.b.a_2> drafts;
        List<IMDraftMessage> iMDrafts = new ArrayList<>();
        try {
            drafts = com.sankuai.xm.ui.a_2.a().a(com.sankuai.xm.ui.service.a_2.class).K_();
            List<IMDraftMessage> ims = convertDrafts(drafts);
            return ims;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iMDrafts;
    }

    /**
     * Copies each draft's a() text, the two values from c(), and b() into an IMDraftMessage,
     * keeping the input order.
     */
    private List<IMDraftMessage> convertDrafts(List<com.sankuai.xm.ui.b.a_2> drafts) {
        List<IMDraftMessage> ims = new ArrayList<>();
        if (drafts == null) return ims;
        for (com.sankuai.xm.ui.b.a_2 draft : drafts) {
            IMDraftMessage im = new IMDraftMessage();
            im.draft = draft.a().toString();
            im.chat_id = draft.c().a();
            im.peer_uid = draft.c().b();
            im.time = draft.b();
            if (im.draft != null) ims.add(im);
        }
        return ims;
    }

    /**
     * Both the full load and each merge call this. The unread-session timing ends only on its
     * first recorded event, while the session count goes through reportUnreadOnce each time.
     * Listeners receive the sList instance itself, not a copy.
     */
    private void notifySessionList(List<com.sankuai.xm.im.session.entry.a_2> sList, List<IMDraftMessage> dList) {
        ImReportManager im = ImReportManager.getInstance();
        if (im.isFirstEvent(ImEvent.IM_UNREAD_SESSION_TIME)) {
            im.endTime(ImEvent.IM_UNREAD_SESSION_TIME, null);
        }

        im.reportUnreadOnce(ImEvent.IM_SESSION_COUNT, sList == null ? 0 : sList.size());
        int unreadCount = getUnreadCount(sList);
        Logger.info("IMManager", "onGetSessionList success size:" + (sList == null ? 0 : sList.size()) + " unreadCount: " + unreadCount);
        im.checkUnreadCount(sList);
        if (sessionChangeListeners != null) {
            for (SessionListCallback sessionListCallback : sessionChangeListeners) {
                sessionListCallback.onGetSessions(unreadCount, sList, dList);
            }
        }
    }

    /**
     * Each callback does its own reporting or follow-up first, then forwards the same arguments to
     * every entry in connectListeners.
     */
    private IMClient.d connectListener = new IMClient.d() {
        @Override
        public void a(com.sankuai.xm.im.b.b status) {
            Logger.info("IMManager", "onStatusChanged: " + status + " connectListeners.size:"
                    + connectListeners.size());
            reportConnectStatus(status);
            if (connectListeners != null) {
                for (IMClient.d listener : connectListeners) {
                    listener.a(status);
                }
            }
        }

        @Override
        public void a(long uid, String xmToken, String alToken, String token) {
            Logger.info("IMManager", "onConnected uid: " + uid);
            // Each uid-and-token callback reloads the full session list, replacing any merged
            // cache.
            loadAllSessions();
            ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_CONNECT_SUCCESS, null, null);
            if (connectListeners != null) {
                for (IMClient.d listener : connectListeners) {
                    listener.a(uid, xmToken, alToken, token);
                }
            }
        }

        @Override
        public void a(int resCode) {
            Logger.info("IMManager", "onAuthError: rescode:" + resCode + " connectListeners.size:"
                    + connectListeners.size());
            // Result code 20 starts connect again, meaning a new merchant-info request and then
            // doConnect. The code is still forwarded to listeners afterwards.
            if (resCode == 20) {
                Logger.info("IMManager", "onAuthError: rescode:" + resCode + " im reconnect");
                IMManager.this.connect();
            }
            if (connectListeners != null) {
                for (IMClient.d listener : connectListeners) {
                    listener.a(resCode);
                }
            }
        }

        @Override
        public void a(boolean isKickOff) {
            Logger.info("IMManager", "onLogoff: " + isKickOff + " connectListeners.size:" + connectListeners.size());
            if (connectListeners != null) {
                for (IMClient.d listener : connectListeners) {
                    listener.a(isKickOff);
                }
            }
        }

        @Override
        public void a(long uid, int reason) {
            Logger.info("IMManager", "onKickedOut uid: " + uid + " reason:" + reason + " connectListeners.size:" + connectListeners.size());
            if (connectListeners != null) {
                for (IMClient.d listener : connectListeners) {
                    listener.a(uid, reason);
                }
            }
        }
    };

    /**
     * CONNECTING starts IM_CONNECT_TIME and CONNECTED ends it. NONE_NET and AUTH_FAILURE report a
     * disconnect, and KICKOFF and LOGOFF report a logout, each with its own tag. Any other status
     * reports nothing.
     */
    private void reportConnectStatus(com.sankuai.xm.im.b.b status) {
        Logger.info("IMManager", "reportConnectStatus: " + status.name());
        switch (status) {
            case NONE_NET:
                ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_DISCONNECT, TagKey.error_code, TagValue.none_net);
                break;
            case AUTH_FAILURE:
                ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_DISCONNECT, TagKey.error_code, TagValue.auth_failure);
                break;
            case CONNECTING:
                ImReportManager.getInstance().beginTime(ImEvent.IM_CONNECT_TIME);
                ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_START_CONNECT, null, null);
                break;
            case CONNECTED:
                ImReportManager.getInstance().endTime(ImEvent.IM_CONNECT_TIME, null);
                break;
            case KICKOFF:
                ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_LOGOUT, TagKey.type, TagValue.kickoff);
                break;
            case LOGOFF:
                ImReportManager.getInstance().onConnectionChanged(ImEvent.IM_LOGOUT, TagKey.type, TagValue.logoff);
                break;
            default:
                break;

        }
    }

    /**
     * setImOnline must run before the is_open_sparate put, because it creates imStatusMap when
     * that is still null. Both flags go to memory and to storage, then the whole map goes to
     * imStatusListener. Any exception on the way, such as a failed cast or no listener being set,
     * is only logged, and flags already written stay written.
     */
    public void onMerchantInfoLoaded(Object success) {
        try {
            MerchatInfoData data = (MerchatInfoData) success;
            boolean isOpen = data.isOpenSeparate();
            setImOnline(data.imOnLine());
            imStatusMap.put("is_open_sparate", isOpen);
            getStorage().setBoolean("is_open_sparate", isOpen);
            Logger.info("IMManager", "[ImStatusWidget] onGetMerchantInfo and notifyChanged: ");
            imStatusListener.onGetImStatus(imStatusMap);
        } catch (Exception e) {
            Logger.info("IMManager", "onGetMerchantInfo onSuccess Exception:" + e);
        }
    }

    /**
     * Keeps memory and storage in step, so getStatus returns the same value whether or not the map
     * exists yet.
     */
    public void setImOnline(boolean imOnline) {
        if (imStatusMap == null) imStatusMap = new HashMap<>();
        imStatusMap.put("im_on_line", imOnline);
        getStorage().setBoolean("im_on_line", imOnline);
    }

    /**
     * Needs imStatusListener to be set. With no map yet, both flags come from storage and default
     * to false. With a map, the live map itself is passed, so is_open_sparate is absent if only
     * setImOnline has run.
     */
    public void notifyImStatus() {
        Logger.info("IMManager", "[ImStatusWidget] getMerchantImStatus and notify");
        if (imStatusMap != null) {
            imStatusListener.onGetImStatus(imStatusMap);
        } else {
            Map<String, Boolean> statusMap = new HashMap<>();
            statusMap.put("is_open_sparate", getStatus("is_open_sparate"));
            statusMap.put("im_on_line", getStatus("im_on_line"));
            imStatusListener.onGetImStatus(statusMap);
        }
    }

    /**
     * The in-memory value wins. A null map or a missing key falls back to storage, with a default
     * of false.
     */
    public boolean getStatus(String key) {
        if (imStatusMap != null && imStatusMap.get(key) != null) {
            return imStatusMap.get(key);
        } else {
            return getStorage().getBoolean(key, false);
        }
    }

    /**
     * Skips notifying only when the map exists and already holds the same value. The unboxed get
     * cannot meet a null here, because a non-null map always holds im_on_line. With no map yet,
     * setImOnline creates it and then the listener is notified.
     */
    public void onOnlineChanged(boolean imOnline) {
        if (imStatusMap != null && imOnline == imStatusMap.get("im_on_line")) {
            Logger.info("IMManager", "[ImStatusWidget] notify online changed and no change");
            return;
        } else {
            Logger.info("IMManager", "[ImStatusWidget] notify online changed and notify");
            setImOnline(imOnline);
            imStatusListener.onGetImStatus(imStatusMap);
        }
    }

    /**
     * Does nothing when no ShopChangeListener is set. Only one listener is kept, and each
     * setChangeListener call replaces the previous one.
     */
    public void notifyChange() {
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    public void setImStatusListener(ImStatusListener listener) {
        this.imStatusListener = listener;
    }

    public void setChangeListener(ShopChangeListener listener) {
        this.changeListener = listener;
    }

    public interface ShopChangeListener {
        void onChange();
    }

    public interface ImStatusListener {
        void onGetImStatus(Map<String, Boolean> statusMap);
    }

}

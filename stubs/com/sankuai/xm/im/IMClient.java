// Stand-in for the IM SDK's client (outside code, not served by any registry): connects to the IM server
// stand-in (CONNECTING, then CONNECTED or AUTH_FAILURE), reads and deletes sessions, sends messages, downloads
// chat files, and hands what the server delivers to the app's listeners on the main thread.
package com.sankuai.xm.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.a.a.b;
import com.sankuai.xm.base.util.MD5Utils;
import com.sankuai.xm.d_2;
import com.sankuai.xm.e.c_2;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.a_2;
import com.sankuai.xm.imui.download.FileDownloadListener;
import com.sankuai.xm.imui.download.FileDownloadManager;
import com.sankuai.xm.network.ConnectionStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ImServer;

public class IMClient {
    public static final int ERROR_AUTH = 3;
    public static final int ERROR_NOT_CONNECTED = 10002;
    private static final IMClient INSTANCE = new IMClient();

    /** Connection listener. */
    public interface d {
        void a(com.sankuai.xm.im.b.b status);

        void a(long uid, String xmToken, String alToken, String token);

        void a(int resCode);

        void a(boolean isKickOff);

        void a(long uid, int reason);
    }

    /** Session change listener. */
    public interface f {
        void a(List<a_2> changed);

        void b(List<a_2> deleted);
    }

    /** Callback whose success is a(T). */
    public abstract static class g<T> implements Callback<T> {
        public abstract void a(T result);

        @Override
        public void onSuccess(T result) {
            a(result);
        }

        @Override
        public void onFailure(int code, String reason) {
        }
    }

    /** Listener of received messages. */
    public interface i {
        void a(List<n> messages, boolean isOffline);
    }

    /** Client settings. */
    public static class Settings {
        boolean readReceipt;

        /** When on, viewing a session reports it read to the server. */
        public void b(boolean on) {
            readReceipt = on;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Short> channels = new HashSet<>();
    private final Map<Short, List<i>> receiveListeners = new HashMap<>();
    private final Map<Short, List<f>> sessionListeners = new HashMap<>();
    private final List<d> connectListeners = new CopyOnWriteArrayList<>();
    private final Settings settings = new Settings();
    private final Set<String> cancelledDownloads = new HashSet<>();
    private Context context;
    private short appId;
    private String token;
    private com.sankuai.xm.im.b.b status = com.sankuai.xm.im.b.b.DISCONNECTED;
    private boolean syncOffline;
    private volatile long uid;

    public static IMClient a() {
        return INSTANCE;
    }

    public static IMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, short id) {
        context = ctx.getApplicationContext();
        appId = id;
    }

    public short getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    /** When on, messages that arrived while offline are delivered as one offline batch on connect. */
    public void b(boolean on) {
        syncOffline = on;
    }

    public Settings k() {
        return settings;
    }

    public void a(Set<Short> cids) {
        channels.addAll(cids);
    }

    public void a(short channel, i listener) {
        addIfAbsent(listeners(receiveListeners, channel), listener);
    }

    public void b(short channel, i listener) {
        listeners(receiveListeners, channel).remove(listener);
    }

    public void a(short channel, f listener) {
        addIfAbsent(listeners(sessionListeners, channel), listener);
    }

    public void b(short channel, f listener) {
        listeners(sessionListeners, channel).remove(listener);
    }

    public void a(d listener) {
        addIfAbsent(connectListeners, listener);
    }

    public void b(d listener) {
        connectListeners.remove(listener);
    }

    /** The signed-in uid, 0 before the first connect. */
    public long p() {
        return uid;
    }

    /** Whether an account has signed in since start. */
    public boolean y() {
        return uid != 0;
    }

    public ConnectionStatus getConnectionStatus() {
        return new ConnectionStatus(status);
    }

    public void connect(String passport, String accessToken, String nickname) {
        token = accessToken;
        setStatus(com.sankuai.xm.im.b.b.CONNECTING);
        main.post(() -> {
            // In this stub the login is answered in-process by ImServer, run later on the main
            // thread through the handler, unlike the SDK's client, which authenticates over a
            // network connection to the IM server; a returned id of 0 takes the auth-failure path.
            long id = ImServer.get().login(passport, accessToken, nickname, serverClient);
            if (id == 0) {
                setStatus(com.sankuai.xm.im.b.b.AUTH_FAILURE);
                for (d listener : connectListeners) {
                    listener.a(ERROR_AUTH);
                }
                return;
            }
            uid = id;
            setStatus(com.sankuai.xm.im.b.b.CONNECTED);
            for (d listener : connectListeners) {
                listener.a(id, accessToken, accessToken, accessToken);
            }
            for (com.sankuai.xm.e.b.g listener : c_2.a().listeners()) {
                listener.a(new com.sankuai.xm.e.a.c(id));
            }
            List<n> pending = ImServer.get().takeOffline(id);
            if (syncOffline && !pending.isEmpty()) {
                // after the session reads the connect listeners started
                main.post(() -> deliver(pending, true));
            }
        });
    }

    public void disconnect() {
        if (status == com.sankuai.xm.im.b.b.DISCONNECTED || status == com.sankuai.xm.im.b.b.LOGOFF) {
            return;
        }
        ImServer.get().logout(uid);
        setStatus(com.sankuai.xm.im.b.b.LOGOFF);
        for (d listener : connectListeners) {
            listener.a(false);
        }
        for (com.sankuai.xm.e.b.g listener : c_2.a().listeners()) {
            listener.a(false);
        }
    }

    public void a(g<List<a_2>> callback) {
        main.post(() -> {
            List<a_2> result = new ArrayList<>();
            for (a_2 session : ImServer.get().sessions(uid)) {
                if (channels.isEmpty() || channels.contains(session.a().getChannel())) {
                    result.add(session);
                }
            }
            callback.onSuccess(result);
        });
    }

    public void a(SessionId sessionId, g<a_2> callback) {
        main.post(() -> callback.onSuccess(ImServer.get().session(uid, sessionId)));
    }

    public void deleteSession(SessionId sessionId, boolean sync, Callback<Void> callback) {
        main.post(() -> {
            a_2 session = ImServer.get().session(uid, sessionId);
            if (!ImServer.get().delete(uid, sessionId)) {
                callback.onFailure(404, "no such session");
                return;
            }
            if (session != null) {
                for (f listener : listeners(sessionListeners, sessionId.getChannel())) {
                    listener.b(Collections.singletonList(session));
                }
            }
            callback.onSuccess(null);
        });
    }

    public List<n> getMessages(SessionId sessionId) {
        return ImServer.get().history(uid, sessionId);
    }

    public void markRead(SessionId sessionId) {
        if (settings.readReceipt) {
            ImServer.get().markRead(uid, sessionId);
            notifySessions(Collections.singletonList(sessionId));
        }
    }

    /** Fills in the ids of an outgoing message for the session. */
    public void prepare(n message, SessionId sessionId) {
        message.setChatId(sessionId.getChatId());
        message.setPeerUid(sessionId.getSubChatId());
        message.setCategory(sessionId.getCategory());
        message.setPubCategory(5);
        message.setPeerAppId(sessionId.getPeerAppId());
        message.setChannel(sessionId.getChannel());
        message.setFromUid(uid);
        message.setToUid(sessionId.getSubChatId());
        message.setDirection(IMMessage.DIRECTION_OUT);
        message.setMsgUuid(UUID.randomUUID().toString());
        message.setCts(System.currentTimeMillis());
        message.setMsgStatus(IMMessage.STATUS_SENDING);
    }

    public void sendMessage(n message, Callback<n> callback) {
        main.post(() -> {
            if (status != com.sankuai.xm.im.b.b.CONNECTED) {
                message.setMsgStatus(IMMessage.STATUS_FAIL);
                callback.onFailure(ERROR_NOT_CONNECTED, "not connected");
                return;
            }
            ImServer.get().send(uid, message);
            callback.onSuccess(message);
            notifySessions(Collections.singletonList(SessionId.a(message)));
        });
    }

    /** Where a download of the url is kept. */
    public File getDownloadFile(int type, String url) {
        return new File(new File(context.getCacheDir(), "xm_download/" + type), MD5Utils.md5(url));
    }

    public void cancelDownload(String url) {
        synchronized (cancelledDownloads) {
            cancelledDownloads.add(url);
        }
    }

    /** Downloads in the background, telling the download listeners the progress and the outcome. */
    public void downloadFile(String url, String path, int type, boolean encrypt, String downloadToken) {
        synchronized (cancelledDownloads) {
            cancelledDownloads.remove(url);
        }
        com.sankuai.xm.g.a.a_2.b().b(() -> {
            File target = new File(path);
            try {
                target.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (downloadToken != null) {
                    connection.setRequestProperty("token", downloadToken);
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (cancelledDownloads) {
                            if (cancelledDownloads.remove(url)) {
                                throw new InterruptedIOException("cancelled");
                            }
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        for (FileDownloadListener listener : FileDownloadManager.getInstance().listeners()) {
                            listener.onProgress(url, percent);
                        }
                    }
                }
                for (FileDownloadListener listener : FileDownloadManager.getInstance().listeners()) {
                    listener.onSuccess(url, path);
                }
            } catch (IOException | RuntimeException e) {
                // a url that is no http one (file://...) fails like any download
                target.delete();
                int state = e instanceof InterruptedIOException ? 9 : 4;
                for (FileDownloadListener listener : FileDownloadManager.getInstance().listeners()) {
                    listener.onFailure(url, state, e.getMessage());
                }
            }
        });
    }

    private final ImServer.Client serverClient = new ImServer.Client() {
        @Override
        public void onMessages(List<n> messages, boolean offline) {
            // Here the messages are pushed by the in-process ImServer rather than arriving over a
            // network connection as in the SDK's client; they are reposted to the main looper
            // before delivery.
            main.post(() -> deliver(messages, offline));
        }

        @Override
        public void onData(byte[] data) {
            main.post(() -> {
                d_2.d().dispatch(Collections.singletonList(new b(System.currentTimeMillis(), data)), false);
                for (com.sankuai.xm.e.b.g listener : c_2.a().listeners()) {
                    listener.a(0, data);
                }
            });
        }
    };

    private void deliver(List<n> messages, boolean offline) {
        Map<Short, List<n>> byChannel = new HashMap<>();
        List<SessionId> sessions = new ArrayList<>();
        for (n message : messages) {
            if (!channels.isEmpty() && !channels.contains(message.getChannel())) {
                continue;
            }
            listeners(byChannel, message.getChannel()).add(message);
            if (!sessions.contains(SessionId.a(message))) {
                sessions.add(SessionId.a(message));
            }
        }
        for (Map.Entry<Short, List<n>> entry : byChannel.entrySet()) {
            for (i listener : listeners(receiveListeners, entry.getKey())) {
                listener.a(entry.getValue(), offline);
            }
        }
        notifySessions(sessions);
    }

    private void notifySessions(List<SessionId> ids) {
        Map<Short, List<a_2>> byChannel = new HashMap<>();
        for (SessionId id : ids) {
            a_2 session = ImServer.get().session(uid, id);
            if (session != null) {
                listeners(byChannel, id.getChannel()).add(session);
            }
        }
        for (Map.Entry<Short, List<a_2>> entry : byChannel.entrySet()) {
            for (f listener : listeners(sessionListeners, entry.getKey())) {
                listener.a(entry.getValue());
            }
        }
    }

    private void setStatus(com.sankuai.xm.im.b.b newStatus) {
        status = newStatus;
        for (d listener : connectListeners) {
            listener.a(newStatus);
        }
        for (com.sankuai.xm.e.b.g listener : c_2.a().listeners()) {
            listener.a(newStatus.ordinal());
        }
    }

    /** A listener registered twice is called once. */
    private static <V> void addIfAbsent(List<V> list, V listener) {
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static <K, V> List<V> listeners(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            map.put(key, list = new CopyOnWriteArrayList<>());
        }
        return list;
    }
}

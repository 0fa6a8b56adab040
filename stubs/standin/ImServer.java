// Stand-in for the IM server (a host, not rebuilt): signs accounts in, keeps each account's sessions, messages,
// unread counts and push token, a directory of names, group members, and delivers what buyers send to the signed-in client;
// it serves chat files on loopback to clients signed in (their token in the "token" header).
// Tests and the start command inject buyer messages, pass-through data and files through it.
package standin;

import android.text.TextUtils;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.a_2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImServer {
    public static final short CHANNEL = 1032;
    private static final ImServer INSTANCE = new ImServer();

    /** What the signed-in client gets from the server. */
    public interface Client {
        void onMessages(List<n> messages, boolean offline);

        void onData(byte[] data);
    }

    private static class Conversation {
        final List<n> messages = new ArrayList<>();
        int unread;
    }

    private final Map<String, Long> accounts = new HashMap<>();
    private final Map<Long, String[]> directory = new HashMap<>();
    private final Map<Long, Map<SessionId, Conversation>> conversations = new HashMap<>();
    private final Map<Long, List<n>> offline = new HashMap<>();
    private final Map<Long, String> pushTokens = new HashMap<>();
    private final List<n> sentToBuyers = new ArrayList<>();
    private final Map<Long, Map<Long, String>> groups = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer fileServer;
    private String lastFile;
    private Client client;
    private long onlineUid;
    private long lastUid;
    private long nextUid = 1000001;
    private long nextMsgId = 1;

    public static ImServer get() {
        return INSTANCE;
    }

    /** Returns the account's uid, or 0 when the passport or token is missing. */
    public synchronized long login(String passport, String token, String nickname, Client c) {
        if (TextUtils.isEmpty(passport) || TextUtils.isEmpty(token)) {
            return 0;
        }
        Long uid = accounts.get(passport);
        if (uid == null) {
            uid = nextUid++;
            accounts.put(passport, uid);
        }
        if (!TextUtils.isEmpty(nickname)) {
            directory.put(uid, new String[]{nickname, null});
        }
        tokens.add(token);
        client = c;
        onlineUid = uid;
        lastUid = uid;
        return uid;
    }

    public synchronized void logout(long uid) {
        if (onlineUid == uid) {
            client = null;
            onlineUid = 0;
        }
    }

    public synchronized List<n> takeOffline(long uid) {
        List<n> list = offline.remove(uid);
        return list == null ? Collections.<n>emptyList() : list;
    }

    public synchronized List<a_2> sessions(long uid) {
        List<a_2> result = new ArrayList<>();
        for (Conversation c : conversations(uid).values()) {
            if (!c.messages.isEmpty()) {
                result.add(new a_2(c.messages.get(c.messages.size() - 1), c.unread));
            }
        }
        Collections.sort(result, (x, y) -> Long.compare(y.a().getSts(), x.a().getSts()));
        return result;
    }

    public synchronized a_2 session(long uid, SessionId id) {
        Conversation c = conversations(uid).get(id);
        return c == null || c.messages.isEmpty() ? null : new a_2(c.messages.get(c.messages.size() - 1), c.unread);
    }

    public synchronized List<n> history(long uid, SessionId id) {
        Conversation c = conversations(uid).get(id);
        return c == null ? new ArrayList<n>() : new ArrayList<>(c.messages);
    }

    public synchronized void markRead(long uid, SessionId id) {
        Conversation c = conversations(uid).get(id);
        if (c != null) {
            c.unread = 0;
        }
    }

    public synchronized boolean delete(long uid, SessionId id) {
        return conversations(uid).remove(id) != null;
    }

    /** Accepts a message the signed-in account sends to a buyer. */
    public synchronized n send(long uid, n message) {
        message.setMsgId(nextMsgId++);
        message.setSts(System.currentTimeMillis());
        message.setMsgStatus(IMMessage.STATUS_SUCCESS);
        conversation(uid, SessionId.a(message)).messages.add(message);
        sentToBuyers.add(message);
        return message;
    }

    public synchronized void setPushToken(long uid, String token) {
        pushTokens.put(uid, token);
    }

    public synchronized void putUser(long uid, String name, String avatar) {
        directory.put(uid, new String[]{name, avatar});
    }

    /** Name and avatar of a uid, or null. */
    public synchronized String[] user(long uid) {
        return directory.get(uid);
    }

    public synchronized void addGroupMember(long gid, long uid, String role) {
        Map<Long, String> members = groups.get(gid);
        if (members == null) {
            groups.put(gid, members = new LinkedHashMap<>());
        }
        members.put(uid, role);
    }

    /** A group of the last signed-in account (its owner) with these members (uid to name); returns uid to role. */
    public synchronized Map<Long, String> addGroup(long gid, Map<Long, String> names) {
        addGroupMember(gid, lastUid, "owner");
        for (Map.Entry<Long, String> member : names.entrySet()) {
            putUser(member.getKey(), member.getValue(), null);
            addGroupMember(gid, member.getKey(), "participant");
        }
        return groupMembers(gid);
    }

    /** Uid to role of each member of the group, in joining order. */
    public synchronized Map<Long, String> groupMembers(long gid) {
        Map<Long, String> members = groups.get(gid);
        return members == null ? new LinkedHashMap<Long, String>() : new LinkedHashMap<>(members);
    }

    public synchronized List<n> sentTo(long buyerUid) {
        List<n> result = new ArrayList<>();
        for (n message : sentToBuyers) {
            if (message.getPeerUid() == buyerUid) {
                result.add(message);
            }
        }
        return result;
    }

    /** A buyer's text message to the pub account chatId, for the last signed-in account. */
    public n receiveText(long chatId, long buyerUid, String text, String extension) {
        TextMessage message = new TextMessage(text);
        message.setExtension(extension);
        return receive(chatId, buyerUid, message);
    }

    /** Stores a buyer's message in the last signed-in account and delivers it when that account is online. */
    public n receive(long chatId, long buyerUid, n message) {
        Client target;
        synchronized (this) {
            String[] buyer = directory.get(buyerUid);
            message.setMsgId(nextMsgId++);
            message.setMsgUuid(UUID.randomUUID().toString());
            message.setSts(System.currentTimeMillis());
            message.setCts(message.getSts());
            message.setMsgStatus(IMMessage.STATUS_SUCCESS);
            message.setChatId(chatId);
            message.setPeerUid(buyerUid);
            message.setFromUid(buyerUid);
            message.setToUid(lastUid);
            message.setFromName(buyer == null ? null : buyer[0]);
            message.setCategory(3);
            message.setPubCategory(5);
            message.setChannel(CHANNEL);
            message.setDirection(IMMessage.DIRECTION_IN);
            Conversation c = conversation(lastUid, SessionId.a(message));
            c.messages.add(message);
            c.unread++;
            target = onlineUid == lastUid ? client : null;
            if (target == null) {
                List<n> pending = offline.get(lastUid);
                if (pending == null) {
                    offline.put(lastUid, pending = new ArrayList<>());
                }
                pending.add(message);
            }
        }
        if (target != null) {
            target.onMessages(Collections.singletonList(message), false);
        }
        return message;
    }

    /** Sends pass-through data (such as a session transfer notice) to the online client; false when none. */
    public boolean pushData(String json) {
        Client target;
        synchronized (this) {
            target = client;
        }
        if (target == null) {
            return false;
        }
        target.onData(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return true;
    }

    /** Serves a chat file to signed-in clients; returns its address. */
    public synchronized String serveFile(String name, byte[] content) {
        try {
            if (fileServer == null) {
                fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                fileServer.createContext("/files/", this::download);
                fileServer.start();
            }
            String path = "/files/" + (files.size() + 1) + "/" + URLEncoder.encode(name, "UTF-8");
            files.put(path, content);
            return lastFile = "http://127.0.0.1:" + fileServer.getAddress().getPort() + path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The address of the file served last, or null. */
    public synchronized String lastFile() {
        return lastFile;
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] body;
        int status;
        synchronized (this) {
            body = files.get(exchange.getRequestURI().getRawPath());
            status = !tokens.contains(exchange.getRequestHeaders().getFirst("token")) ? 401 : body == null ? 404 : 200;
        }
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status == 200) {
                out.write(body);
            }
        }
    }

    private Map<SessionId, Conversation> conversations(long uid) {
        Map<SessionId, Conversation> map = conversations.get(uid);
        if (map == null) {
            conversations.put(uid, map = new LinkedHashMap<>());
        }
        return map;
    }

    private Conversation conversation(long uid, SessionId id) {
        Map<SessionId, Conversation> map = conversations(uid);
        Conversation c = map.get(id);
        if (c == null) {
            map.put(id, c = new Conversation());
        }
        return c;
    }
}

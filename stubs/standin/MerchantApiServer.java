// Stand-in for the merchant API host (a server, not rebuilt): a loopback HTTP server that keeps each account's
// merchant (entry status, separate-IM switch, page notices, chat report settings, push token, IM events) and the
// quick replies, and answers from the requests. A request is matched by the end of its path, so it may carry any
// prefix the mock switch gives it; its token header names the merchant (through the sign-in service once set).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class MerchantApiServer {
    private static final String PREFIX = "api/thh/app/merchant/";
    private final Gson gson = new Gson();
    private final Map<String, Merchant> merchants = new HashMap<>();
    private final Map<String, List<String>> quickReplies = new LinkedHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private HttpServer server;
    private Function<String, String> accountOf = token -> token;
    private long nextId = 10001;
    private int nextNotice = 1;

    public static final class Merchant {
        public long merchantId;
        public long accountId;
        public int entryCompleteStatus;
        public String name;
        public boolean imSeparateOn;
        public String pushToken;
        public final Map<String, JsonObject> notices = new LinkedHashMap<>();
        public final Map<String, JsonObject> reportSettings = new HashMap<>();
        public final Set<String> confirmed = new HashSet<>();
        public final List<JsonElement> events = new ArrayList<>();
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123/. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** Where a token's merchant is looked up (by default the token names the merchant). */
    public synchronized void setAccounts(Function<String, String> accountOf) {
        this.accountOf = accountOf;
    }

    /**
     * The account's merchant; an account first seen has not settled yet (entry status 1, 2 = complete).
     */
    public synchronized Merchant merchant(String account) {
        Merchant m = merchants.get(account);
        if (m == null) {
            m = new Merchant();
            m.merchantId = nextId++;
            m.accountId = nextId++;
            m.name = "店铺" + m.merchantId;
            m.entryCompleteStatus = 1;
            merchants.put(account, m);
        }
        return m;
    }

    /** Publishes a notice shown on the given pages; actionType 10 opens actionDirect, 30 waits before closing. */
    public synchronized String addNotice(String account, String title, String content, List<String> pages,
            String actionName, int actionType, String actionDirect) {
        String id = String.valueOf(nextNotice++);
        JsonObject action = new JsonObject();
        action.addProperty("actionName", actionName);
        action.addProperty("actionType", actionType);
        action.addProperty("actionDirect", actionDirect);
        JsonObject notice = new JsonObject();
        notice.addProperty("messageId", id);
        notice.addProperty("messageType", 1);
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("publishTime", System.currentTimeMillis());
        notice.addProperty("notifyEnable", true);
        notice.add("notifyPageUrls", gson.toJsonTree(pages));
        JsonArray actions = new JsonArray();
        actions.add(action);
        notice.add("actionList", actions);
        merchant(account).notices.put(id, notice);
        return id;
    }

    public synchronized void addQuickReply(String groupName, String content) {
        quickReplies.computeIfAbsent(groupName, k -> new ArrayList<>()).add(content);
    }

    /** needForbidChat: 1 hides more, 2 forbids chatting with the prompt, 3 shows report. */
    public synchronized void setChatReport(String account, String receiverUid, int needForbidChat, String forbidPrompt) {
        JsonObject setting = new JsonObject();
        setting.addProperty("needForbidChat", needForbidChat);
        setting.addProperty("forbidPrompt", forbidPrompt);
        merchant(account).reportSettings.put(receiverUid, setting);
    }

    /** Path and query of each request received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int status = 200;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            requestLog.add(exchange.getRequestURI().toString());
            String token = exchange.getRequestHeaders().getFirst("token");
            String account = token == null || token.isEmpty() ? null : accountOf.apply(token);
            JsonObject body = readBody(exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Content-Type"));
            if (!path.contains(PREFIX)) {
                status = 404;
                reply = result(404, "no such api", null);
            } else if (account == null) {
                reply = result(100, "请先登录", null);
            } else {
                reply = answer(path.substring(path.indexOf(PREFIX) + PREFIX.length()), merchant(account), body);
                if (reply == null) {
                    status = 404;
                    reply = result(404, "no such api", null);
                }
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject answer(String api, Merchant m, JsonObject body) {
        switch (api) {
            case "v1/entry/status": {
                JsonObject data = new JsonObject();
                data.addProperty("merchantId", m.merchantId);
                data.addProperty("accountId", m.accountId);
                data.addProperty("entryCompleteStatus", m.entryCompleteStatus);
                return result(0, "success", data);
            }
            case "v1/home/merchant/info": {
                JsonObject shop = new JsonObject();
                shop.addProperty("merchantId", m.merchantId);
                shop.addProperty("name", m.name);
                shop.addProperty("imSeparateOn", m.imSeparateOn);
                JsonObject account = new JsonObject();
                account.addProperty("accountId", m.accountId);
                JsonArray accounts = new JsonArray();
                accounts.add(account);
                JsonObject data = new JsonObject();
                data.add("shopInfoVO", shop);
                data.add("accountList", accounts);
                data.addProperty("imStatus", 0);
                return result(0, "success", data);
            }
            case "v1/message/queryPageNoticeList": {
                JsonArray list = new JsonArray();
                for (JsonObject notice : m.notices.values()) {
                    if (!m.confirmed.contains(notice.get("messageId").getAsString())) {
                        JsonObject brief = notice.deepCopy();
                        brief.remove("content");
                        list.add(brief);
                    }
                }
                return result(0, "success", list);
            }
            case "v1/message/queryNoticeTextByMsgIds": {
                JsonArray list = new JsonArray();
                for (JsonElement id : array(body, "messageIds")) {
                    JsonObject notice = m.notices.get(id.getAsString());
                    if (notice != null && !m.confirmed.contains(id.getAsString())) {
                        list.add(notice);
                    }
                }
                return result(0, "success", list);
            }
            case "v1/message/confirmMsg": {
                String id = string(body, "messageId");
                if (id == null || !m.notices.containsKey(id)) {
                    return result(1, "no such message", null);
                }
                m.confirmed.add(id);
                return result(0, "success", null);
            }
            case "v1/push/token/report": {
                m.pushToken = string(body, "pushToken");
                return m.pushToken == null ? result(1, "pushToken missing", null) : result(0, "success", null);
            }
            case "im/eventInvoke": {
                JsonArray events = array(body, "invokeList");
                events.forEach(m.events::add);
                JsonObject data = new JsonObject();
                data.addProperty("accepted", events.size());
                return result(0, "success", data);
            }
            case "v1/im/report/query": {
                String receiver = string(body, "receiverUid");
                JsonObject data = m.reportSettings.containsKey(receiver) ? m.reportSettings.get(receiver).deepCopy() : new JsonObject();
                data.addProperty("receiverUserId", receiver == null ? 0 : Long.parseLong(receiver));
                return result(0, "success", data);
            }
            case "v1/im/quickreply/group/list": {
                JsonArray groups = new JsonArray();
                int total = 0;
                for (Map.Entry<String, List<String>> e : quickReplies.entrySet()) {
                    JsonObject group = new JsonObject();
                    group.addProperty("groupId", e.getKey());
                    group.addProperty("groupName", e.getKey());
                    group.addProperty("quickReplyCount", e.getValue().size());
                    groups.add(group);
                    total += e.getValue().size();
                }
                JsonObject data = new JsonObject();
                data.addProperty("quickReplyCount", total);
                data.add("groupList", groups);
                return result(0, "success", data);
            }
            case "v1/im/quickreply/list": {
                JsonArray list = new JsonArray();
                for (String content : quickReplies.getOrDefault(string(body, "groupId"), new ArrayList<>())) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("content", content);
                    list.add(reply);
                }
                JsonObject data = new JsonObject();
                data.add("quickReplyList", list);
                return result(0, "success", data);
            }
            default:
                return null;
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }

    /** A JSON object body, or form fields as strings; anything else reads as empty. */
    private static JsonObject readBody(InputStream in, String contentType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JsonObject form = new JsonObject();
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            return form;
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}

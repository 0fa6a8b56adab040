// Stand-in for the sign-in service (a host): a loopback HTTP server that keeps merchant accounts, SMS codes
// (printed to stdout for the tester) and tokens (refused once expired; renewals and expiries printed), and answers
// the EPassport /gw endpoints from the requests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Error codes: 1001 wrong password, 1002 no such account, 1003 locked (after 5 wrong passwords),
 * 1005 wrong or missing code, 1011 token not valid, 1046 phone of several accounts (data lists them),
 * 1047 phone already registered, 12001 scan-login code unknown or no longer open. A code login of a
 * phone without account answers no token.
 */
public final class SignInServer {
    static final int MAX_FAILURES = 5;
    static final long EXPIRE_IN = 7 * 24 * 3600;
    static final long REFRESH_IN = 6 * 24 * 3600;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Integer> refreshTokens = new HashMap<>();
    /** When each access token expires, in milliseconds. */
    final Map<String, Long> expiries = new HashMap<>();
    private long refreshIn = REFRESH_IN;
    private long expireIn = EXPIRE_IN;
    /** Tickets of a 1046 answer: each logs in once to the account it was given for. */
    final Map<String, Integer> tickets = new HashMap<>();
    /** Logins of another device confirmed by scanning their QR code with the app. */
    public final ScanLogins scanLogins = new ScanLogins(this);
    /** The account management endpoints, and where tests register customer records. */
    public final ManageEndpoints manage = new ManageEndpoints(this);
    private int nextId = 10001;
    private String lastCode;

    static final class Account {
        int id;
        int parentId;
        String login;
        String password;
        String phone;
        int interCode = 86;
        String name;
        int failures;
        String lastLogin;
    }

    private SignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port given (0: any free one). */
    public static SignInServer start(int port) throws IOException {
        return new SignInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a merchant account; returns its id. */
    public synchronized int addAccount(String login, String password, String phone, String name) {
        Account a = new Account();
        a.id = nextId++;
        a.login = login;
        a.password = password;
        a.phone = phone;
        a.name = name;
        accounts.put(a.id, a);
        return a.id;
    }

    /** Seconds after a login at which the next logins' tokens are due for refresh and expire. */
    public synchronized void setTokenTimes(long refreshAfter, long expireAfter) {
        refreshIn = refreshAfter;
        expireIn = expireAfter;
    }

    /** The last code sent to a phone and not used yet, as printed. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    /** The last code sent by SMS or voice, to any phone. */
    public synchronized String lastCode() {
        return lastCode;
    }

    /** The id of the account with this login name. */
    public synchronized int idOf(String login) {
        return byLogin(login).id;
    }

    /** The merchant of the account a token was given to (see merchantOfLogin), or null when the token is not valid. */
    public synchronized String merchantOf(String token) {
        dropExpired();
        Integer id = tokens.get(token);
        return id == null ? null : merchantOf(accounts.get(id));
    }

    /** The merchant of the account with this login name, or null when there is none. */
    public synchronized String merchantOfLogin(String login) {
        Account a = byLogin(login);
        return a == null ? null : merchantOf(a);
    }

    /** A merchant is known by the id of its account, which a rename keeps; a sub-account works for its creator's. */
    private String merchantOf(Account a) {
        while (a.parentId != 0) {
            a = accounts.get(a.parentId);
        }
        return String.valueOf(a.id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("multipart/")
                ? ManageEndpoints.multipart(readAll(exchange.getRequestBody()), type) : parse(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        synchronized (this) {
            dropExpired();
            answer = answer(path.startsWith("/") ? path : "/" + path, form);
        }
        byte[] body = gson.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> f) {
        switch (path) {
            case "/gw/login/password":
                return passwordLogin(f);
            case "/gw/login/sendSmsCode":
            case "/gw/login/sendVoiceCode":
                return sendCode(f.get("mobile"), path.endsWith("VoiceCode") ? "voice" : "SMS");
            case "/gw/login/mobile":
                return mobileLogin(f);
            case "/gw/account/merchantsignup/sendSmsCode":
                return byPhone(f.get("mobile")).isEmpty() ? sendCode(f.get("mobile"), "SMS") : registered();
            case "/gw/account/merchantsignup":
                return signUp(f);
            case "/gw/token/refresh":
                return refresh(f.get("refreshToken"));
            case "/gw/logout":
                return logout(f.get("token"));
            case "/gw/login/getBizAccount":
                return account(f.get("token"), false);
            case "/gw/account/getAcctInfoV2":
                return account(f.get("accessToken"), true);
            case "/gw/account/merchantCreateSubAccount":
                return createSubAccount(f);
            case "/gw/account/getSubAccountInfo":
                return subAccountInfo(f);
            case "/gw/account/merchantModifySubAccount":
                return modifySubAccount(f);
            case "/gw/scanLogin/appScan":
            case "/gw/scanLogin/confirm":
                return scanLogins.answer(path, f);
            default:
                return manage.answer(path, f);
        }
    }

    private JsonObject passwordLogin(Map<String, String> f) {
        Account a = byLogin(f.get("login"));
        if (a == null) {
            return error(1002, "帐号不存在");
        }
        if (a.failures >= MAX_FAILURES) {
            return error(1003, "帐号因多次密码错误已被锁定");
        }
        if (a.password == null || !a.password.equals(f.get("password"))) {
            a.failures++;
            return a.failures >= MAX_FAILURES ? error(1003, "帐号因多次密码错误已被锁定")
                    : error(1001, "帐号或密码错误，还可尝试" + (MAX_FAILURES - a.failures) + "次");
        }
        a.failures = 0;
        return data(token(a));
    }

    JsonObject sendCode(String phone, String channel) {
        if (phone == null || phone.isEmpty()) {
            return error(1005, "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCode = code;
        System.out.println("[sign-in stand-in] " + channel + " code for " + phone + ": " + code);
        JsonObject d = new JsonObject();
        d.addProperty("result", "ok");
        d.addProperty("isExist", !byPhone(phone).isEmpty());
        return data(d);
    }

    private JsonObject mobileLogin(Map<String, String> f) {
        String phone = f.get("mobile");
        if (f.get("smsCode") == null || !f.get("smsCode").equals(codes.get(phone))) {
            return error(1005, "验证码错误");
        }
        List<Account> owned = byPhone(phone);
        Account chosen = null;
        if (f.containsKey("bizAcctId") || f.containsKey("ticket")) {
            String picked = f.containsKey("ticket") ? String.valueOf(tickets.remove(f.get("ticket"))) : f.get("bizAcctId");
            for (Account a : owned) {
                if (String.valueOf(a.id).equals(picked)) {
                    chosen = a;
                }
            }
        } else if (owned.size() == 1) {
            chosen = owned.get(0);
        } else if (owned.size() > 1) {
            JsonObject d = new JsonObject();
            JsonArray list = new JsonArray();
            JsonArray switches = new JsonArray();
            for (Account a : owned) {
                JsonObject item = new JsonObject();
                item.addProperty("bizAcctId", a.id);
                item.addProperty("login", a.login);
                item.addProperty("name", a.name);
                list.add(item);
                String ticket = hex();
                tickets.put(ticket, a.id);
                JsonObject choice = new JsonObject();
                choice.addProperty("ticket", ticket);
                choice.addProperty("login", a.login);
                JsonArray lines = new JsonArray();
                lines.add(a.name);
                choice.add("bizLines", lines);
                choice.addProperty("lasLoginTime", a.lastLogin);
                switches.add(choice);
            }
            d.add("accounts", list);
            d.add("needAcctSwitch", switches);
            JsonObject e = error(1046, "该手机号绑定了多个帐号，请选择");
            e.add("data", d);
            return e;
        }
        if (owned.isEmpty()) {
            codes.remove(phone);
            return data(new JsonObject());
        }
        if (chosen == null) {
            return error(1002, "帐号不存在");
        }
        codes.remove(phone);
        return data(token(chosen));
    }

    private JsonObject signUp(Map<String, String> f) {
        String phone = f.get("mobile");
        if (!byPhone(phone).isEmpty()) {
            return registered();
        }
        if (f.get("smsCode") == null || !f.get("smsCode").equals(codes.get(phone))) {
            return error(1005, "验证码错误");
        }
        codes.remove(phone);
        int id = addAccount("m" + phone, null, phone, "商家" + phone.substring(Math.max(0, phone.length() - 4)));
        Account a = accounts.get(id);
        a.interCode = f.containsKey("interCode") ? Integer.parseInt(f.get("interCode")) : 86;
        return data(token(a));
    }

    private JsonObject refresh(String refreshToken) {
        Integer id = refreshTokens.remove(refreshToken);
        if (id == null) {
            return error(1011, "登录已失效，请重新登录");
        }
        tokens.values().remove(id);
        System.out.println("[sign-in stand-in] token of " + accounts.get(id).login + " refreshed");
        JsonObject d = new JsonObject();
        d.add("accessToken", newToken(id));
        return data(d);
    }

    private JsonObject logout(String token) {
        Integer id = token == null ? null : tokens.remove(token);
        if (id == null) {
            return error(1011, "登录已失效，请重新登录");
        }
        refreshTokens.values().remove(id);
        JsonObject d = new JsonObject();
        d.addProperty("result", true);
        return data(d);
    }

    private JsonObject account(String token, boolean noSecret) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) {
            return error(1011, "登录已失效，请重新登录");
        }
        JsonObject d = new JsonObject();
        if (noSecret) {
            JsonObject info = new JsonObject();
            Account a = accounts.get(id);
            info.addProperty("id", a.id);
            info.addProperty("login", a.login);
            info.addProperty("loginPhone", mask(a.phone));
            info.addProperty("name", a.name);
            info.addProperty("contact", a.name);
            info.addProperty("maskLogin", a.login.length() > 2 ? a.login.charAt(0) + "***" + a.login.charAt(a.login.length() - 1) : a.login);
            info.addProperty("maskMobile", mask(a.phone));
            info.addProperty("loginPhoneInterCode", a.interCode);
            d.add("bizAccount", info);
        } else {
            d.add("bizAcct", bizAcct(accounts.get(id)));
        }
        return data(d);
    }

    private JsonObject createSubAccount(Map<String, String> f) {
        Integer parent = tokens.get(f.get("token"));
        if (parent == null) {
            return error(1011, "登录已失效，请重新登录");
        }
        if (byLogin(f.get("login")) != null) {
            return error(1048, "帐号名已存在");
        }
        int id = addAccount(f.get("login"), f.get("password"), f.get("loginPhone"), f.get("remarks"));
        accounts.get(id).parentId = parent;
        accounts.get(id).interCode = Integer.parseInt(f.get("loginInterCode"));
        System.out.println("[sign-in stand-in] sub-account " + f.get("login") + " id: " + id);
        JsonObject d = new JsonObject();
        d.addProperty("bizAcctId", id);
        d.addProperty("login", f.get("login"));
        return data(d);
    }

    private JsonObject subAccountInfo(Map<String, String> f) {
        Account sub = subAccount(f);
        if (sub == null) {
            return error(1002, "帐号不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("login", sub.login);
        info.addProperty("name", sub.name);
        info.addProperty("phone", sub.phone);
        info.addProperty("interCode", String.valueOf(sub.interCode));
        JsonObject d = new JsonObject();
        d.add("bizAcctInfoTO", info);
        return data(d);
    }

    private JsonObject modifySubAccount(Map<String, String> f) {
        Account sub = subAccount(f);
        if (sub == null) {
            return error(1002, "帐号不存在");
        }
        if ("true".equals(f.get("isSetRemarks"))) {
            sub.name = f.get("remarks");
        }
        if ("true".equals(f.get("isSetPassword"))) {
            sub.password = f.get("password");
            sub.failures = 0;
        }
        if ("true".equals(f.get("isSetLoginPhone"))) {
            sub.phone = f.get("loginPhone");
            sub.interCode = Integer.parseInt(f.get("loginInterCode"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", "ok");
        return data(d);
    }

    /** The sub-account named by bizAcctId, when it belongs to the token's account. */
    private Account subAccount(Map<String, String> f) {
        Integer parent = tokens.get(f.get("token"));
        Account sub = f.get("bizAcctId") == null ? null : accounts.get(Integer.valueOf(f.get("bizAcctId")));
        return parent == null || sub == null || sub.parentId != parent ? null : sub;
    }

    JsonObject token(Account a) {
        a.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        JsonObject d = new JsonObject();
        d.add("accessToken", newToken(a.id));
        d.add("bizAcct", bizAcct(a));
        JsonObject needChange = new JsonObject();
        needChange.addProperty("needChangePassword", false);
        needChange.addProperty("needBindMobile", a.phone == null || a.phone.isEmpty());
        d.add("needChange", needChange);
        return d;
    }

    private JsonObject newToken(int id) {
        String access = hex();
        String refresh = hex();
        tokens.put(access, id);
        refreshTokens.put(refresh, id);
        expiries.put(access, System.currentTimeMillis() + expireIn * 1000);
        manage.tokenIssued(id, access, refresh);
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", access);
        t.addProperty("refreshToken", refresh);
        t.addProperty("expireIn", expireIn);
        t.addProperty("refreshIn", refreshIn);
        return t;
    }

    /** Expired access tokens stop working; one still in use is printed. */
    private void dropExpired() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> i = expiries.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, Long> expiry = i.next();
            if (expiry.getValue() <= now) {
                i.remove();
                Integer id = tokens.remove(expiry.getKey());
                if (id != null) {
                    System.out.println("[sign-in stand-in] token of " + accounts.get(id).login + " expired");
                }
            }
        }
    }

    private JsonObject bizAcct(Account a) {
        JsonObject b = new JsonObject();
        b.addProperty("id", a.id);
        b.addProperty("login", a.login);
        b.addProperty("name", a.name);
        b.addProperty("contact", a.name);
        b.addProperty("maskMobile", mask(a.phone));
        b.addProperty("bizName", a.name);
        JsonArray sources = new JsonArray();
        sources.add(1);
        b.add("bgSources", sources);
        return b;
    }

    Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (a.login.equals(login)) {
                return a;
            }
        }
        return null;
    }

    List<Account> byPhone(String phone) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject registered() {
        return error(1047, "该手机号已注册，请直接登录");
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    String hex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static JsonObject data(JsonObject data) {
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}

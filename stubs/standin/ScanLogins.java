// Stand-in for the sign-in service's scan login (a host), part of the sign-in stand-in.
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Another device shows a QR code naming a waiting login session; the app, logged in, reports the
 * scan and then confirms (flag 1) or cancels it, and the session takes a login of the app's account.
 */
public final class ScanLogins {
    private final SignInServer server;
    private final Map<String, Session> sessions = new HashMap<>();

    private static final class Session {
        String uniqueId;
        String state = "WAITING";
        int scannedBy;
        JsonObject login;
    }

    ScanLogins(SignInServer server) {
        this.server = server;
    }

    /** Opens a login session for another device; returns the text its QR code shows. */
    public String newCode() {
        synchronized (server) {
            Session s = new Session();
            s.uniqueId = server.hex().substring(0, 8);
            String uuid = server.hex();
            sessions.put(uuid, s);
            JsonObject code = new JsonObject();
            code.addProperty("uniqueId", s.uniqueId);
            code.addProperty("uuid", uuid);
            return code.toString();
        }
    }

    /** What the other device sees: the session's state, and its login once confirmed. */
    public JsonObject status(String uuid) {
        synchronized (server) {
            Session s = sessions.get(uuid);
            JsonObject d = new JsonObject();
            d.addProperty("state", s == null ? "UNKNOWN" : s.state);
            if (s != null && s.login != null) {
                d.add("login", s.login);
            }
            return d;
        }
    }

    JsonObject answer(String path, Map<String, String> f) {
        Integer account = f.get("token") == null ? null : server.tokens.get(f.get("token"));
        if (account == null) {
            return SignInServer.error(1011, "登录已失效，请重新登录");
        }
        Session s = sessions.get(f.get("uuid"));
        if (s == null || !s.uniqueId.equals(f.get("uniqueId"))) {
            return expired();
        }
        if (path.endsWith("/appScan")) {
            if (!"WAITING".equals(s.state) && !("SCANNED".equals(s.state) && s.scannedBy == account)) {
                return expired();
            }
            s.state = "SCANNED";
            s.scannedBy = account;
        } else {
            if (!"SCANNED".equals(s.state) || s.scannedBy != account) {
                return expired();
            }
            if ("1".equals(f.get("flag"))) {
                s.state = "CONFIRMED";
                s.login = server.token(server.accounts.get(account));
            } else {
                s.state = "CANCELLED";
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", "ok");
        return SignInServer.data(d);
    }

    private static JsonObject expired() {
        return SignInServer.error(12001, "二维码已失效，请刷新后重新扫描");
    }
}

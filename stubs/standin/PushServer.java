// Stand-in for the push server (a host, not rebuilt): registers devices and hands out tokens, and delivers
// pass-through messages sent to a token while that device is connected.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PushServer {
    private static final PushServer INSTANCE = new PushServer();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Consumer<String>> connected = new LinkedHashMap<>();

    public static PushServer get() {
        return INSTANCE;
    }

    /** Returns the device's token (the same one on every start) and connects the device. */
    public synchronized String register(String appKey, String deviceId, String channel, boolean beta, Consumer<String> receiver) {
        String device = appKey + "/" + deviceId + "/" + channel + (beta ? "/beta" : "");
        String token = tokens.get(device);
        if (token == null) {
            token = channel + "-" + Integer.toHexString(device.hashCode()) + "-" + (tokens.size() + 1);
            tokens.put(device, token);
        }
        connected.put(token, receiver);
        return token;
    }

    public synchronized void disconnect(String token) {
        connected.remove(token);
    }

    /** Sends a pass-through message; false when no device with that token is connected. */
    public boolean send(String token, String message) {
        Consumer<String> receiver;
        synchronized (this) {
            receiver = connected.get(token);
        }
        if (receiver == null) {
            return false;
        }
        receiver.accept(message);
        return true;
    }
}

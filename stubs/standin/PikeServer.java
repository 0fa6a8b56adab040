// Stand-in for the long-connection server (a host, not rebuilt): authenticates clients by their merchant
// token, keeps each client's tags and delivers a message sent to a tag to every connected client bound to it.
package standin;

import android.text.TextUtils;

import com.dianping.pike.client.PikeClient;
import com.dianping.pike.client.message.ReceivedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PikeServer {
    private static final PikeServer INSTANCE = new PikeServer();
    private final Map<PikeClient, Set<String>> clients = new LinkedHashMap<>();
    private int nextId = 1;

    public static PikeServer get() {
        return INSTANCE;
    }

    /** Returns null when the client is authenticated, else the reason. */
    public synchronized String connect(PikeClient client, int appId, String uuid, Map<String, String> authParams) {
        if (TextUtils.isEmpty(client.getBzId()) || TextUtils.isEmpty(authParams.get("merchantToken"))) {
            return "missing bzId or merchantToken";
        }
        clients.put(client, new HashSet<>());
        return null;
    }

    public synchronized void disconnect(PikeClient client) {
        clients.remove(client);
    }

    public synchronized boolean bindTag(PikeClient client, String tag) {
        Set<String> tags = clients.get(client);
        if (tags == null) {
            return false;
        }
        tags.add(tag);
        return true;
    }

    public synchronized boolean unbindTag(PikeClient client, String tag) {
        Set<String> tags = clients.get(client);
        return tags != null && tags.remove(tag);
    }

    /** Sends a message to every client of the business bound to the tag; returns how many got it. */
    public int send(String bzId, String tag, byte[] message) {
        List<PikeClient> targets = new ArrayList<>();
        String id;
        synchronized (this) {
            id = "pike-" + nextId++;
            for (Map.Entry<PikeClient, Set<String>> entry : clients.entrySet()) {
                if (bzId.equals(entry.getKey().getBzId()) && entry.getValue().contains(tag)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (PikeClient client : targets) {
            client.deliver(Collections.singletonList(new ReceivedMessage(bzId, 60000, id, message)));
        }
        return targets.size();
    }
}

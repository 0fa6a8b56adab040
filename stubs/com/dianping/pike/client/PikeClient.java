// Stand-in for the long-connection SDK's client (outside code, not served by any registry): start
// authenticates with the long-connection server stand-in, tags are bound there, and the messages the server
// delivers reach the listeners on the main thread.
package com.dianping.pike.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.pike.client.listener.AuthListener;
import com.dianping.pike.client.listener.MessageListener;
import com.dianping.pike.client.message.ReceivedMessage;

import java.util.List;

import standin.PikeServer;

public class PikeClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PikeConfig config;
    private AuthListener authListener;
    private MessageListener messageListener;

    private PikeClient(PikeConfig config) {
        this.config = config;
    }

    public static PikeClient newClient(Context context, PikeConfig config) {
        return new PikeClient(config);
    }

    public String getBzId() {
        return config.bzId;
    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void start() {
        String uuid = config.uuid != null ? config.uuid
                : PikeSdk.uuidProvider != null ? PikeSdk.uuidProvider.getUuid(PikeSdk.appContext) : "";
        String error = PikeServer.get().connect(this, PikeSdk.appId, uuid, config.authParams);
        if (authListener == null) {
            return;
        }
        AuthListener listener = authListener;
        if (error == null) {
            main.post(() -> listener.onAuthSuccess(config.authParams));
        } else {
            main.post(() -> listener.onAuthFailure(401, error));
        }
    }

    public void stop() {
        PikeServer.get().disconnect(this);
    }

    public void bindTag(String tag, TagCallback callback) {
        answer(PikeServer.get().bindTag(this, tag), tag, callback);
    }

    public void unbindTag(String tag, TagCallback callback) {
        answer(PikeServer.get().unbindTag(this, tag), tag, callback);
    }

    private void answer(boolean ok, String tag, TagCallback callback) {
        main.post(() -> {
            if (ok) {
                callback.onSuccess(tag);
            } else {
                callback.onFailure(-1, "not connected");
            }
        });
    }

    /** Called by the server with the messages for this client. */
    public void deliver(List<ReceivedMessage> messages) {
        main.post(() -> {
            if (messageListener != null) {
                messageListener.onMessageReceived(messages);
            }
        });
    }
}

// Stand-in for the Flutter engine's lifecycle channel (outside code, not served by any registry):
// tells the Dart side the app's state on "flutter/lifecycle" as a string message.
package io.flutter.embedding.engine.systemchannels;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import io.flutter.plugin.common.BinaryMessenger;

public class LifecycleChannel {
    private final BinaryMessenger messenger;

    public LifecycleChannel(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void appIsInactive() {
        send("AppLifecycleState.inactive");
    }

    public void appIsResumed() {
        send("AppLifecycleState.resumed");
    }

    private void send(String newState) {
        messenger.send("flutter/lifecycle", ByteBuffer.wrap(newState.getBytes(StandardCharsets.UTF_8)));
    }
}

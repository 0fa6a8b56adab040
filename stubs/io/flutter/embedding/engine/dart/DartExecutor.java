// Stand-in for the Flutter engine's Dart executor and messenger (outside code, not served by any
// registry). No Dart runs: messages Java sends go to the handlers that whatever plays the Dart side
// (a test, the start command) sets on getDartSide(), and what it sends there reaches the Java
// handlers. A message nobody handles is answered with null (not implemented); each reply is taken once.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    /** The Dart function an engine starts with: main of the app's bundle. */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private final Map<String, BinaryMessageHandler> javaHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();
    private DartEntrypoint entrypoint;
    /** Sees each message Java sends to the Dart side, by channel (the start command prints them). */
    public static BiConsumer<String, ByteBuffer> watcher;

    private final BinaryMessenger dartSide = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            deliver(javaHandlers.get(channel), message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            put(dartHandlers, channel, handler);
        }
    };

    /** Starts the entrypoint; only remembered, as no Dart runs. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (this.entrypoint == null) {
            this.entrypoint = entrypoint;
        }
    }

    /** The messenger of the side that plays Dart: wrap it in a MethodChannel to call or answer Java. */
    public BinaryMessenger getDartSide() {
        return dartSide;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (watcher != null) {
            watcher.accept(channel, message == null ? null : (ByteBuffer) message.duplicate().rewind());
        }
        deliver(dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(javaHandlers, channel, handler);
    }

    private static void put(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static void deliver(BinaryMessageHandler handler, ByteBuffer message, final BinaryReply callback) {
        BinaryReply reply = new BinaryReply() {
            private boolean done;

            @Override
            public void reply(ByteBuffer answer) {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
                if (callback != null) {
                    callback.reply(answer == null ? null : (ByteBuffer) answer.duplicate().rewind());
                }
            }
        };
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message == null ? null : (ByteBuffer) message.duplicate().rewind(), reply);
        }
    }
}

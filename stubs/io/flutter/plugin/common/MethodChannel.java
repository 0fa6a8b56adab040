// Stand-in for the Flutter engine's method channel (outside code, not served by any registry):
// method calls to and from the other side of the messenger, encoded with the standard codec.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes a method on the other side; no reply is awaited. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Invokes a method on the other side; its reply goes to callback. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : new BinaryMessenger.BinaryReply() {
                    @Override
                    public void reply(ByteBuffer reply) {
                        StandardMethodCodec.INSTANCE.decodeEnvelope(reply, callback);
                    }
                });
    }

    /** Calls arriving on this channel go to handler; a handler that throws answers with an error. */
    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
                try {
                    handler.onMethodCall(codec.decodeMethodCall(message), new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), trace.toString()));
                }
            }
        });
    }
}

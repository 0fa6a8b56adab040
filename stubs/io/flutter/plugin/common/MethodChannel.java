// Stand-in for the Flutter engine's method channel (outside code, not served by any registry):
// method calls to and from the other side of the messenger, encoded with the standard codec.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import io.flutter.plugin.a.i;

public class MethodChannel extends i {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result extends i.d {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();

        @Override
        default void a(Object result) {
            success(result);
        }

        @Override
        default void a(String errorCode, String errorMessage, Object errorDetails) {
            error(errorCode, errorMessage, errorDetails);
        }

        @Override
        default void a() {
            notImplemented();
        }
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public void invokeMethod(String method, Object arguments) {
        a(method, arguments);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        a(method, arguments, callback);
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

// Stand-in for the Flutter engine's standard method codec (outside code, not served by any registry):
// method calls and their reply envelopes (0 + result, or 1 + code, message, details).
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;


public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        messageCodec.writeValue(out, call.method);
        messageCodec.writeValue(out, call.arguments);
        return ByteBuffer.wrap(out.toByteArray());
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        Object method = messageCodec.readValue(message);
        Object arguments = messageCodec.readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MethodCall((String) method, arguments);
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        messageCodec.writeValue(out, result);
        return ByteBuffer.wrap(out.toByteArray());
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        messageCodec.writeValue(out, errorCode);
        messageCodec.writeValue(out, errorMessage);
        messageCodec.writeValue(out, errorDetails);
        return ByteBuffer.wrap(out.toByteArray());
    }

    /** Hands a reply to result: success or error from the envelope, not implemented when there is none. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        // Flutter's decodeEnvelope returns the result or throws FlutterException, and rejects a
        // first byte other than 0 or 1 or leftover bytes; this stub hands the reply to result,
        // takes any non-zero byte as an error and checks for no leftover bytes.
        if (envelope == null) {
            result.notImplemented();
        } else if (envelope.get() == 0) {
            result.success(messageCodec.readValue(envelope));
        } else {
            Object code = messageCodec.readValue(envelope);
            Object message = messageCodec.readValue(envelope);
            result.error((String) code, (String) message, messageCodec.readValue(envelope));
        }
    }
}

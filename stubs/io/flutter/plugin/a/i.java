// Stand-in for the Flutter engine's method channel under the obfuscated name the code uses
// (outside code, not served by any registry). MethodChannel extends it; d is its reply callback,
// which MethodChannel.Result extends.
package io.flutter.plugin.a;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

public class i {

    /** Reply to a method call: a(result) success, a(code, message, details) error, a() not implemented. */
    public interface d {
        void a(Object result);

        void a(String errorCode, String errorMessage, Object errorDetails);

        void a();
    }

    protected final BinaryMessenger messenger;
    protected final String name;

    public i(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes a method on the other side; no reply is awaited. */
    public void a(String method, Object arguments) {
        a(method, arguments, null);
    }

    /** Invokes a method on the other side; its reply goes to callback. */
    public void a(String method, Object arguments, final d callback) {
        messenger.send(name, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : new BinaryMessenger.BinaryReply() {
                    @Override
                    public void reply(java.nio.ByteBuffer reply) {
                        StandardMethodCodec.INSTANCE.decodeEnvelope(reply, callback);
                    }
                });
    }
}

// Stand-in for the Flutter engine's native bridge (outside code, not served by any registry): no Dart runs, so no
// Dart exception ever reaches the callback.
package io.flutter.embedding.engine;

public class FlutterJNI {

    /** Receives uncaught Dart exceptions: a(message, stackTrace). */
    public interface c {
        void a(String message, String stackTrace);
    }

    public void setExceptionCallback(c callback) {
    }
}

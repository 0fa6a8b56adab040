// Stand-in for the Flutter engine's native bridge (outside code, not served by any registry).
package io.flutter.embedding.engine;

public class FlutterJNI {

    /** Receives uncaught Dart exceptions: a(message, stackTrace). */
    public interface c {
        void a(String message, String stackTrace);
    }

    private c exceptionCallback;

    public void setExceptionCallback(c callback) {
        exceptionCallback = callback;
    }

    /** Raised by whatever plays Dart for an uncaught Dart exception. */
    public void onDartException(String message, String stackTrace) {
        if (exceptionCallback != null) {
            exceptionCallback.a(message, stackTrace);
        }
    }
}

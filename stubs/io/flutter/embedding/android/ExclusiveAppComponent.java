// Stand-in for the Flutter engine's exclusive app component interface (outside code, not served by any registry).
package io.flutter.embedding.android;

public interface ExclusiveAppComponent<T> {

    /** Called when the engine is attached to another component. */
    void detachFromFlutterEngine();

    T getAppComponent();
}

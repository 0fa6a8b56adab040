// Stand-in for the Flutter engine's activity launch settings (outside code, not served by any registry).
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {

    public enum BackgroundMode {
        opaque,
        transparent
    }
}

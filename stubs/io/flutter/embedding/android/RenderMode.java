// Stand-in for the Flutter engine's render modes (outside code, not served by any registry).
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}

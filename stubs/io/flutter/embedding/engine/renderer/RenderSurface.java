// Stand-in for the Flutter engine's render surface interface (outside code, not served by any registry).
package io.flutter.embedding.engine.renderer;

public interface RenderSurface {

    FlutterRenderer getAttachedRenderer();

    void attachToRenderer(FlutterRenderer renderer);

    void detachFromRenderer();
}

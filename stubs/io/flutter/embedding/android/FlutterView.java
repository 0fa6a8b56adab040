// Stand-in for the Flutter engine's view (outside code, not served by any registry): shows the engine
// it is attached to on its render surface.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private final FlutterTextureView renderSurface;
    private FlutterEngine engine;

    public FlutterView(Context context) {
        super(context);
        renderSurface = new FlutterTextureView(context);
        addView(renderSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The engine shows here, also when another view had taken it meanwhile. */
    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        if (engine == flutterEngine && renderSurface.getAttachedRenderer() != null) {
            return;
        }
        detachFromFlutterEngine();
        engine = flutterEngine;
        renderSurface.attachToRenderer(flutterEngine.getRenderer());
    }

    public void detachFromFlutterEngine() {
        if (engine != null) {
            renderSurface.detachFromRenderer();
            engine = null;
        }
    }

    /** The engine shown here: none once another view has taken it. */
    public FlutterEngine getAttachedFlutterEngine() {
        return renderSurface.getAttachedRenderer() != null ? engine : null;
    }
}

// Stand-in for the Flutter engine's texture view (outside code, not served by any registry): the
// surface a FlutterView shows its engine's renderer on.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.RenderSurface;

public class FlutterTextureView extends View implements RenderSurface {
    private FlutterRenderer renderer;

    public FlutterTextureView(Context context) {
        super(context);
    }

    @Override
    public FlutterRenderer getAttachedRenderer() {
        return renderer;
    }

    @Override
    public void attachToRenderer(FlutterRenderer renderer) {
        this.renderer = renderer;
        renderer.startRenderingToSurface(this);
    }

    @Override
    public void detachFromRenderer() {
        if (renderer != null) {
            renderer.stopRenderingToSurface(this);
            renderer = null;
        }
    }
}

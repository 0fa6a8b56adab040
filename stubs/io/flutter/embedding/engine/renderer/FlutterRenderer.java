// Stand-in for the Flutter engine's renderer (outside code, not served by any registry): it shows on
// one surface at a time (a new surface takes it from the old one), and its picture is what that
// surface draws.
package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class FlutterRenderer {
    private View surface;

    public void startRenderingToSurface(View view) {
        if (surface instanceof RenderSurface && surface != view) {
            ((RenderSurface) surface).detachFromRenderer();
        }
        surface = view;
    }

    public void stopRenderingToSurface(View view) {
        if (surface == view) {
            surface = null;
        }
    }

    public boolean isDisplayingFlutterUi() {
        return surface != null && surface.getWidth() > 0 && surface.getHeight() > 0;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        return bitmap;
    }
}

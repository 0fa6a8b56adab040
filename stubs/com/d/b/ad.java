// Stand-in for the image library's bitmap target (outside code, not served by any registry).
package com.d.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ad {
    void onBitmapLoaded(Bitmap bitmap, p.b from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeholder);
}

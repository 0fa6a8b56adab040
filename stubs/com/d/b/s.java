// Stand-in for the image library's resource target (outside code, not served by any registry).
package com.d.b;

import android.graphics.drawable.Drawable;

public interface s {
    void onResourceReady(r resource, p.b from);

    void onLoadFailed(Exception e, Drawable errorDrawable);
}

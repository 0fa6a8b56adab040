// Stand-in for the image library's bitmap transformation (outside code, not served by any registry): b and c_3 are
// the target width and height, set before a(Bitmap) runs.
package com.d.b;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class c_2 {
    protected final Context a;
    protected int b;
    protected int c_3;

    public c_2(Context context) {
        a = context;
    }

    public abstract Bitmap a(Bitmap source);

    /** The key that tells transformed results apart in the cache. */
    public abstract String a();

    Bitmap transform(Bitmap source, int width, int height) {
        b = width > 0 ? width : source.getWidth();
        c_3 = height > 0 ? height : source.getHeight();
        return a(source);
    }
}

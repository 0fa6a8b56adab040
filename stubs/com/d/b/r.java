// Stand-in for the image library's loaded resource (outside code, not served by any registry).
package com.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class r extends BitmapDrawable {
    public r(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}

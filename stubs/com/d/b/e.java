// Stand-in for the image library's decode format (outside code, not served by any registry).
package com.d.b;

import android.graphics.Bitmap;

public enum e {
    PREFER_ARGB_8888(Bitmap.Config.ARGB_8888), PREFER_RGB_565(Bitmap.Config.RGB_565);

    final Bitmap.Config config;

    e(Bitmap.Config config) {
        this.config = config;
    }
}

// Stand-in for the image-loader facade's transformation (outside code, not served by any registry).
package com.sankuai.meituan.mtimageloader.utils;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(Bitmap source, int outWidth, int outHeight);
}

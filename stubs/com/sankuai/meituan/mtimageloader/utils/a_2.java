// Stand-in for the image-loader facade's bitmap target (outside code, not served by any registry).
package com.sankuai.meituan.mtimageloader.utils;

import android.graphics.Bitmap;

public abstract class a_2 implements c {
    public abstract void a(Bitmap bitmap);

    @Override
    public void a(Object resource) {
        a((Bitmap) resource);
    }
}

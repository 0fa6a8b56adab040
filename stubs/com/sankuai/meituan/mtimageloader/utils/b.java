// Stand-in for the image-loader facade's error log (outside code, not served by any registry).
package com.sankuai.meituan.mtimageloader.utils;

import android.util.Log;

public class b {
    public static void a(Throwable error) {
        Log.e("imageloader", "load failed", error);
    }
}

// Stand-in for the image-loader facade's global config (outside code, not served by any registry): the app, its
// loader, an optional global transformation and request handler.
package com.sankuai.meituan.mtimageloader.a;

import android.content.Context;

import com.sankuai.meituan.mtimageloader.utils.BitmapTransformation;

public class a_2 {
    private static volatile Context context;
    private static volatile com.sankuai.meituan.mtimageloader.b.b loader;
    private static volatile BitmapTransformation transformation;
    private static volatile com.sankuai.meituan.mtimageloader.b.a_2 handler;
    private static volatile boolean debug;

    public static void a(Context ctx, com.sankuai.meituan.mtimageloader.b.b imageLoader, boolean isDebug) {
        context = ctx.getApplicationContext();
        loader = imageLoader;
        debug = isDebug;
    }

    public static Context a() {
        return context;
    }

    public static com.sankuai.meituan.mtimageloader.b.b b() {
        return loader;
    }

    public static BitmapTransformation c() {
        return transformation;
    }

    public static com.sankuai.meituan.mtimageloader.b.a_2 h() {
        return handler;
    }

    public static boolean i() {
        return debug;
    }
}

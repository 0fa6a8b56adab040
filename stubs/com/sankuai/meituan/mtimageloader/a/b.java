// Stand-in for the image-loader facade's request (outside code, not served by any registry): what to load, where
// to and whom to tell; built with b_2 and carried out by the configured loader.
package com.sankuai.meituan.mtimageloader.a;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sankuai.meituan.mtimageloader.utils.BitmapTransformation;

import java.util.HashMap;

public class b {
    /** Load finished: a() success, b() failure. */
    public interface c {
        void a();

        void b();
    }

    /** Load finished: a() success, a(type, error) failure. */
    public interface d {
        void a();

        void a(int type, Exception error);
    }

    /** Receives the bitmap: a(bitmap) success, a() failure. */
    public interface a_2 {
        void a(Bitmap bitmap);

        void a();
    }

    String url;
    ImageView target;
    d listener;

    /** Whether the image is wanted as a bitmap only. */
    public boolean a() {
        return false;
    }

    /** The URL the disk cache policy is judged by. */
    public String b() {
        return url;
    }

    public boolean c() {
        return true;
    }

    public boolean d() {
        return true;
    }

    /** Error image. */
    public int e() {
        return 0;
    }

    /** Uri source. */
    public String f() {
        return null;
    }

    /** 0 for ARGB_8888. */
    public int g() {
        return 0;
    }

    /** File path source. */
    public String h() {
        return null;
    }

    /** Placeholder image. */
    public int i() {
        return 0;
    }

    /** Resource source. */
    public int j() {
        return 0;
    }

    public ImageView k() {
        return target;
    }

    public com.sankuai.meituan.mtimageloader.utils.c l() {
        return null;
    }

    public String m() {
        return url;
    }

    /** Animation type: 1 resource, 2 given animation, 4 none. */
    public int n() {
        return 0;
    }

    public int o() {
        return 0;
    }

    public Animation p() {
        return null;
    }

    /** Priority 1 to 4. */
    public int q() {
        return 2;
    }

    public a_2 r() {
        return null;
    }

    public int s() {
        return 0;
    }

    public int t() {
        return 0;
    }

    public HashMap<String, String> u() {
        return null;
    }

    public BitmapTransformation[] v() {
        return null;
    }

    public String[] w() {
        return null;
    }

    public c x() {
        return null;
    }

    public d y() {
        return listener;
    }

    public static class b_2 {
        private final b request = new b();

        public b_2 a(String url) {
            request.url = url;
            return this;
        }

        public b_2 a(d listener) {
            request.listener = listener;
            return this;
        }

        /** A fluent config over this request that shows the placeholder first. */
        public com.sankuai.meituan.mtimageloader.loader.config.ImageLoadConfig placeholder(int resId) {
            return new com.sankuai.meituan.mtimageloader.loader.config.ImageLoadConfig(this, resId);
        }

        /** Loads into the view through the configured loader. */
        public void a(ImageView view) {
            request.target = view;
            com.sankuai.meituan.mtimageloader.a.a_2.b().a(request);
        }
    }
}

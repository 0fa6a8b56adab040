// Stand-in for the IM SDK's image loader (outside code, not served by any registry): shows the placeholder,
// fetches the url in the background and sets the image as the view's background, or the error image.
package com.sankuai.xm.integration.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private final String url;
    private int placeholder;
    private int error;

    private ImageLoader(String url) {
        this.url = url;
    }

    public static ImageLoader load(String url) {
        return new ImageLoader(url);
    }

    public ImageLoader loadMode(int mode) {
        return this;
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        error = resId;
        return this;
    }

    public void into(View view) {
        if (placeholder != 0) {
            view.setBackgroundResource(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.sankuai.xm.g.a.a_2.b().b(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap loaded = bitmap;
            view.post(() -> {
                if (loaded != null) {
                    view.setBackground(new BitmapDrawable(view.getResources(), loaded));
                } else if (error != 0) {
                    view.setBackgroundResource(error);
                }
            });
        });
    }
}

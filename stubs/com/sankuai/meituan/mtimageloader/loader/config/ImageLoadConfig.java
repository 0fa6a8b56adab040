// Stand-in for the image-loader facade's fluent load config (outside code, not served by any registry): shows
// the placeholder at once, then loads the url into the view through the request it wraps.
package com.sankuai.meituan.mtimageloader.loader.config;

import android.content.Context;
import android.widget.ImageView;

import com.sankuai.meituan.mtimageloader.a.b;

public class ImageLoadConfig {
    private final b.b_2 request;
    private final int placeholder;

    public ImageLoadConfig(b.b_2 request, int placeholder) {
        this.request = request;
        this.placeholder = placeholder;
    }

    public ImageLoadConfig with(Context context) {
        return this;
    }

    public ImageLoadConfig load(String url) {
        request.a(url);
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(placeholder);
        request.a(view);
    }
}

// Stand-in for the design kit's runtime resource fetcher (outside code, not served by any registry): finds the
// named image among the app's drawables and sets it; the view's size is a download hint it does not need.
package com.meituan.roodesign.resfetcher.runtime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class RuntimeResLoader {

    public static void loadBackground(View view, String name) {
        loadBackground(view, name, 0, 0);
    }

    public static void loadBackground(View view, String name, int width, int height) {
        Drawable drawable = find(view.getContext(), name);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static void loadImage(ImageView view, String name) {
        loadImage(view, name, 0, 0);
    }

    public static void loadImage(ImageView view, String name, int width, int height) {
        Drawable drawable = find(view.getContext(), name);
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    static Drawable find(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}

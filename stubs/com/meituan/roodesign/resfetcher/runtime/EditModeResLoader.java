// Stand-in for the design kit's layout-preview resource loader (outside code, not served by any registry): the
// project's images are the app's drawables here, found by name.
package com.meituan.roodesign.resfetcher.runtime;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class EditModeResLoader {

    public static void loadBackground(View view, String project, String name) {
        Drawable drawable = RuntimeResLoader.find(view.getContext(), name);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static void loadImage(ImageView view, String project, String name) {
        Drawable drawable = RuntimeResLoader.find(view.getContext(), name);
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }
}

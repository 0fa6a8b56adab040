// Stand-in for the IM SDK's theme helpers (outside code, not served by any registry): a 0 value leaves the
// screen as it is.
package com.sankuai.xm.imui.theme;

import android.app.Activity;
import android.view.View;

public class ThemeUtils {
    public static void applyActivityStyle(int style, Activity activity) {
        if (style != 0) {
            activity.getTheme().applyStyle(style, true);
        }
    }

    public static void applyBackground(int color, int resource, View view) {
        if (view == null) {
            return;
        }
        if (resource != 0) {
            view.setBackgroundResource(resource);
        } else if (color != 0) {
            view.setBackgroundColor(color);
        }
    }

    public static void applyStatusBar(int color, Activity activity) {
        if (color != 0) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}

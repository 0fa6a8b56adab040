/*
 * Makes activity windows draw under a transparent status bar. initWindow and init both end in
 * setStatusBarTransparent with light status bar icons, and initWindow can first let the window
 * extend past the screen limits.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtils {

    /**
     * Full-screen window for splash-like pages: transparent status bar, content drawn under it.
     */
    public static void initWindow(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen edges.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setStatusBarTransparent(activity, true);
    }

    public static void init(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    public static void setStatusBarTransparent(Activity activity, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to have any
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces the current flags, so any flags set earlier on the decor
        // view are cleared.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}

/*
 * Sets the colour of a window's status bar after adding the flag that lets the window draw system
 * bar backgrounds.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}

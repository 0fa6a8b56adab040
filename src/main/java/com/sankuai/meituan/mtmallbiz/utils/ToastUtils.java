/*
 * Shows toasts, either on a given context or on the application context from AppContextHolder. A
 * null context or null text shows nothing.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;

public class ToastUtils {

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource id is turned into text on the given context, and the text overload then runs
     * its null checks.
     */
    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(String text) {
        show(AppContextHolder.getAppContext(), text);
    }

    /**
     * Bottom gravity with zero offsets and the short duration.
     */
    public static void showAtBottom(String text) {
        show(text, Gravity.BOTTOM, false);
    }

    /**
     * Gravity and duration can be set only in this form, which always uses the application
     * context.
     */
    public static void show(String text, int gravity, boolean longDuration) {
        Context context = AppContextHolder.getAppContext();
        if (context == null || text == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}

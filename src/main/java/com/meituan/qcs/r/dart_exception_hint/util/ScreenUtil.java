/*
 * Checks whether an activity is gone and converts dp to pixels for the hint views.
 */
package com.meituan.qcs.r.dart_exception_hint.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ScreenUtil {
    public static boolean isActivityDestroyed(@Nullable Activity activity) {
        // A null or finishing activity counts as gone without calling isDestroyed, which exists
        // only from API 17.
        boolean finishing = activity == null || activity.isFinishing();
        boolean destroyed = false;
        if (!finishing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            destroyed = activity.isDestroyed();
        }
        return finishing || destroyed;
    }

    public static int dpToPx(@NonNull Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 2.625
        // gives 39.375 + 0.5 = 39.875, so 39 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    private static float getDensity(Context context) {
        if (context == null) {
            // 默认返回2
            return 2f;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

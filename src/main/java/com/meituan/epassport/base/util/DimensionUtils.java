/*
 * Converts dp to pixels by display density, rounding: 12dp at density 2.75 gives 33px.
 */
package com.meituan.epassport.base.util;

import android.content.Context;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

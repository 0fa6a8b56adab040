/*
 * Converts dp to pixels for a context by delegating to DimensionUtils.dp2px.
 */
package com.meituan.epassport.libcore.utils;

import android.content.Context;

import com.meituan.epassport.base.util.DimensionUtils;

public class DisplayUtils {
    public static int dp2px(Context context, int dp) {
        return DimensionUtils.dp2px(context, dp);
    }
}

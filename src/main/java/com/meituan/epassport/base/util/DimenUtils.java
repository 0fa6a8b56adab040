package com.meituan.epassport.base.util;

import android.content.Context;
import android.widget.TextView;

public final class DimenUtils {
    private DimenUtils() {
    }

    /**
     * The text of a field without surrounding blanks; "" for no field.
     */
    public static String getText(TextView view) {
        return view == null ? "" : view.getText().toString().trim();
    }

    public static int dpToPx(Context context, float dp) {
        return DimensionUtils.dp2px(context, dp);
    }
}

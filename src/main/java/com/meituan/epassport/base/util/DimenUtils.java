package com.meituan.epassport.base.util;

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
}

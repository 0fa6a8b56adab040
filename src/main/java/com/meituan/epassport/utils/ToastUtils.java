package com.meituan.epassport.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the older screens, shown through the application context.
 */
public class ToastUtils {
    public static void showShort(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}

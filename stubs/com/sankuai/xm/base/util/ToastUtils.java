// Stand-in for the IM SDK's toast helper (outside code, not served by any registry).
package com.sankuai.xm.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

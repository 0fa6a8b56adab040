// Stand-in for the IM SDK's intent helpers (outside code, not served by any registry).
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static boolean canResolveActivity(Context context, Intent intent) {
        return ActivityUtils.canResolve(context, intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        ActivityUtils.startActivity(activity, intent);
    }
}

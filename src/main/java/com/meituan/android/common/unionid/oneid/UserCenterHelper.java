/*
 * Returns a fixed user id of "-1" and ignores login-event registration.
 */
package com.meituan.android.common.unionid.oneid;

import android.content.Context;

public class UserCenterHelper {

    public static String getUserId(Context context) {
        return "-1";
    }

    public static void registerLoginEvent(Context context) {}
}

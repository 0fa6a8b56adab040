/*
 * Reads one string from the app's own manifest meta-data, turning both a missing meta-data bundle
 * and an unknown package name into an empty string, so callers never get null from the catch or
 * the null check.
 */
package com.meituan.epassport.base.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's WeChat app id, from the manifest meta-data "epassport_wx_app_id"; "" when none.
 */
public final class AppIdProvider {
    private AppIdProvider() {
    }

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("epassport_wx_app_id", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

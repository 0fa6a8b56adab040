/*
 * Reports whether a runtime permission is granted, choosing the check by platform version and the
 * app's targetSdkVersion, and returning false if any check throws.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

public class Permissions {
    public static boolean isPermissionGranted(String permission, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An app targeting below 23 that runs on 23+ can get "granted" from
                // Context.checkSelfPermission after the user revoked the permission.
                // PermissionChecker also consults app-ops, so its answer reflects that revocation.
                if (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build
                        .VERSION_CODES.M) {
                    return context.checkSelfPermission(permission)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission)
                            == PackageManager.PERMISSION_GRANTED;
                }
            } else {
                return PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable t) {
            // Any throwable, for example from a null context, is logged and turned into the false
            // below.
            DFPLog.error(t);
        }
        return false;
    }
}

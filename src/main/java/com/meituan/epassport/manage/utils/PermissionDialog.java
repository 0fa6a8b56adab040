/*
 * Wraps a single AlertDialog that show builds anew on each call; the latest one is kept in the
 * dialog field so isShowing can tell whether it is still up.
 */
package com.meituan.epassport.manage.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Tells the user a permission is missing and offers the app's settings page to grant it.
 */
public class PermissionDialog {
    private final Activity activity;
    private final boolean cancelable;
    private AlertDialog dialog;

    public PermissionDialog(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        // Returns false before the first show, since dialog stays null until then.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Empty texts take the default ones.
     */
    public void show(String title, String message) {
        // Each call builds and shows a new dialog and replaces the field, so isShowing then
        // reports only the latest one. The positive button opens this app's details page in the
        // system settings through a package uri, and the negative button only closes the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? "需要权限" : title)
                .setMessage(TextUtils.isEmpty(message) ? "请在设置中允许访问相机和存储" : message)
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (d, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}

/*
 * Checks whether the running process holds a given permission, and provides a retained fragment
 * that passes runtime permission results to a listener and dismisses its dialog when the
 * fragment's view is torn down. The fragment's dialog and listener fields are package-visible, so
 * other code in this package fills them in.
 */
package com.sankuai.xm.base.util.permission;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.sankuai.xm.base.util.DialogUtils;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Null or empty names are rejected with an exception instead of being passed to the
        // permission check.
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static class PermissionsFragment extends Fragment {
        android.support.v7.app.AlertDialog dialog;
        PermissionResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance lets the fragment, and with it the listener, survive
            // configuration changes.
            setRetainInstance(true);
        }

        @Override
        public void onDestroyView() {
            // A null dialog is ignored, and clearing the field afterwards means a later call has
            // nothing left to dismiss.
            DialogUtils.dismissSafely(dialog);
            dialog = null;
            super.onDestroyView();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results that arrive with no listener set are dropped.
            if (listener != null) {
                listener.onPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }
    }

    public interface PermissionResultListener {
        void onPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults);
    }
}

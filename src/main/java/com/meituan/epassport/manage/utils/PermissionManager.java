package com.meituan.epassport.manage.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks the permissions a step needs, named "Storage" and "Camera", through the privacy SDK under
 * the caller's token, and asks for those missing.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    private static final int REQUEST_CODE = 0x4d47;
    private final Set<String> requested = new HashSet<>();

    public interface PermissionCallback {
        void onResult(boolean granted);

        void onDenied(String permission, boolean neverAskAgain);
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers at once: granted when all are held; otherwise they are asked for (the user taps again
     * once they granted them) and the first missing one is reported denied.
     */
    public void requestPermissions(Activity activity, String token, PermissionCallback callback, String... names) {
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            String permission = "Camera".equals(name) ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (com.meituan.android.privacy.impl.d.check(activity, permission, token) != 0) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        callback.onResult(false);
        boolean neverAskAgain = requested.contains(missing.get(0))
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, missing.get(0));
        requested.addAll(missing);
        callback.onDenied(missing.get(0), neverAskAgain);
    }
}

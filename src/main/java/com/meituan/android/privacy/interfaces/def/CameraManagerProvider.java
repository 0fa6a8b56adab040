/*
 * Fetches the camera2 CameraManager through the inherited context on Lollipop and later and keeps
 * it in a field. Below API 21, with a null context, or when the lookup throws, the field stays
 * null.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.meituan.android.privacy.interfaces.CameraManagerApi;

public class CameraManagerProvider extends BaseProvider implements CameraManagerApi {
    private CameraManager cameraManager;

    public CameraManagerProvider(Context context, String strategy) {
        super(context, strategy);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (appContext != null) {
            try {
                cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            } catch (Exception e) {

            }
        }
    }
}

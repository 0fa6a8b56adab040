package com.sankuai.meituan.mtmallbiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's device steps: the camera (its preview surface is created once shown, as a
 * device creates it, and "camera:TEXT" holds a QR code of TEXT before it) and "allow", the user
 * granting what the app asked the system for last. Each answers with what the device did.
 */
final class StartDevice {
    /** The surface callbacks told that their surface exists. */
    private static final Set<SurfaceHolder.Callback> created = Collections.newSetFromMap(new WeakHashMap<>());
    /** The request the user answered last. */
    private static Object answered;

    private StartDevice() {
    }

    static boolean handles(String step) {
        return step.startsWith("camera:") || step.equals("allow");
    }

    static String run(String step, Activity activity, Intent outside) throws WriterException {
        if (step.equals("allow")) {
            return allow(activity, outside);
        }
        // camera:TEXT, or camera:@qr for the code of the login session the sign-in stand-in opened last
        String text = step.substring(7).equals("@qr") ? StartServers.qrCode : step.substring(7);
        Object manager = activity instanceof CaptureActivity ? ((CaptureActivity) activity).getCameraManager() : null;
        Camera camera = manager == null ? null : ReflectionHelpers.getField(manager, "camera");
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            return "camera: none is open on " + activity.getClass().getSimpleName();
        }
        // The next preview frame (NV21: a luminance plane, then the colour at grey) shows the code in its middle.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[((size.height - side) / 2 + y) * size.width + (size.width - side) / 2 + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return "camera: sees a QR code of " + text;
    }

    /**
     * Grants what the app asked for last, as the user does in the system's permission dialog or
     * on the "display over other apps" settings page, and returns to the app.
     */
    private static String allow(Activity activity, Intent outside) {
        if (outside != null && outside != answered && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(outside.getAction())) {
            answered = outside;
            ShadowSettings.setCanDrawOverlays(true);
            return "allowed: display over other apps";
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return "allow: the app asked for nothing";
        }
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return "allowed: " + String.join(", ", request.requestedPermissions);
    }

    /** Creates the surfaces of the surface views shown, as the device does, and tells their callbacks. */
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                if (created.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Camera manager of the capture screen: opens the back camera on a surface, runs the preview, hands
 * single preview frames to a handler and switches the torch.
 */
public final class CameraManager {

    private final Context context;

    private Camera camera;

    private boolean previewing;

    private boolean torch;

    private int previewWidth;

    private int previewHeight;

    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Whether the camera is open.
     */
    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera and shows its preview on the holder's surface.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("no back-facing camera");
        }
        try {
            theCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            theCamera.release();
            throw e;
        }
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera = theCamera;
    }

    /**
     * Releases the camera.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            torch = false;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The square in the middle of the screen, 5/8 of its shorter side, that the user aims the code
     * into; null while the camera is closed.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null && camera != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Whether the torch is on.
     */
    public synchronized boolean isTorchOn() {
        return torch;
    }

    /**
     * Switches the torch over and returns its new state.
     */
    public synchronized boolean switchTorch() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        torch = !torch;
        return torch;
    }

    /**
     * Sends the next preview frame to the handler as message what, with the width in arg1, the
     * height in arg2 and the NV21 data in obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
                }
            });
        }
    }
}

/*
 * Holds a single android.hardware.Camera, chosen either by id or as the first back-facing device,
 * and forwards preview, focus, parameter and lock calls to it. Each forwarding method checks the
 * held camera for null first. Calls made before open or after release are therefore ignored, and
 * getParameters returns null in that case. open, open(id) and setCamera each overwrite the held
 * reference without releasing the previous camera, so callers release before reopening.
 */
package com.meituan.android.privacy.interfaces.def;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.meituan.android.privacy.interfaces.CameraApi;

import java.io.IOException;

public class CameraHolder implements CameraApi {
    private Camera camera;

    // Opens the first back-facing camera, or camera 0 if none faces back.
    private Camera openBackCamera() throws IllegalArgumentException {
        int numberOfCameras = Camera.getNumberOfCameras();
        // Throwing here means Camera.open is never reached on a device with no cameras; otherwise
        // the loop would be skipped and camera 0 opened anyway.
        if (numberOfCameras == 0) {
            throw new IllegalArgumentException("DefCamera: No camera found");
        }
        // Example: with two cameras where camera 0 faces front and camera 1 faces back, the loop
        // stops at index 1 and opens it. If neither faces back, index ends at 2, equal to the
        // count, so camera 0 is opened.
        int index = 0;
        while (index < numberOfCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            index++;
        }
        return index < numberOfCameras ? Camera.open(index) : Camera.open(0);
    }

    /**
     * Only checks that some camera exists. An id outside 0 to count minus 1 is passed to
     * Camera.open unchanged.
     */
    private Camera openCameraById(int id) throws IllegalArgumentException {
        if (Camera.getNumberOfCameras() == 0) {
            throw new IllegalArgumentException("DefCamera: No camera found");
        }
        return Camera.open(id);
    }

    @Override
    public void open() throws IllegalArgumentException {
        camera = openBackCamera();
    }

    @Override
    public void open(int cameraId) throws IllegalArgumentException {
        camera = openCameraById(cameraId);
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public Camera.Parameters getParameters() {
        if (camera != null) {
            return camera.getParameters();
        }
        return null;
    }

    @Override
    public void setParameters(Camera.Parameters params) {
        if (camera != null) {
            camera.setParameters(params);
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            camera.autoFocus(callback);
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            // Clearing the reference after release makes a repeated release, and any forwarded
            // call after it, a no-op.
            camera = null;
        }
    }

    @Override
    public void lock() {
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void unlock() {
        if (camera != null) {
            camera.unlock();
        }
    }

    @Override
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    @Override
    public Camera getCamera() {
        return camera;
    }
}

// Stand-in for the privacy SDK's CameraApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import java.io.IOException;

public interface CameraApi {
    void open() throws IllegalArgumentException;

    void open(int cameraId) throws IllegalArgumentException;

    void setCamera(Camera camera);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters params);

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void autoFocus(Camera.AutoFocusCallback callback);

    void cancelAutoFocus();

    void startPreview();

    void stopPreview();

    void release();

    void lock();

    void unlock();

    void setPreviewCallback(Camera.PreviewCallback callback);

    void setDisplayOrientation(int degrees);

    Camera getCamera();
}

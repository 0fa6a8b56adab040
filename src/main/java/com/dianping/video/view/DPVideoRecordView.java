/*
 * Shows a live preview from the legacy android.hardware.Camera on the base view's surface texture,
 * and passes each preview frame to an optional listener. When the base view reports it is ready,
 * the camera is opened and set up for video or still pictures, according to shootingMode. A single
 * callback buffer cycles between the camera and onPreviewFrame. The first delivered frame switches
 * drawing from only draining the texture to full rendering by the base class. Zoom, exposure,
 * flash and picture settings go through a lazily built CameraManager that is re-synced with the
 * current camera on every access.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.dianping.util.ScreenUtils;
import com.dianping.util.exception.ExceptionUtils;
import com.dianping.video.log.RecorderLogger;
import com.dianping.video.manager.CameraManager;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.DeviceUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements Camera.PreviewCallback so that it can be the buffered preview callback that
 * openCamera registers.
 */
public class DPVideoRecordView extends DPVideoBaseView implements Camera.PreviewCallback {

    private CameraManager cameraManager;

    protected Camera camera;

    /**
     * Passed to Camera.open and also compared against the CAMERA_FACING constants in
     * updateCameraRotation; it is never assigned in this class, so it stays 0 unless a subclass
     * sets it.
     */
    protected int cameraId;

    private String videoPath;

    private PreviewFrameListener previewFrameListener;

    private int audioSampleRate = 44100;

    private int audioChannels = 1;

    /**
     * Exact size that selectPreviewSize returns at once when the device lists it, before any ratio
     * search.
     */
    private int defaultWidth = 1280;

    private int defaultHeight = 720;

    /**
     * Applied at open time only by configurePictureCamera, and only when the device lists it as
     * supported.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * Static, so every instance shares the last size chosen by configureVideoCamera;
     * configurePictureCamera does not update them, and before any configuration they read
     * 1280x720.
     */
    public static int previewWidth = 1280;
    public static int previewHeight = 720;

    /**
     * One buffer cycles between the camera and onPreviewFrame, so no per-frame allocation is
     * needed.
     */
    private byte[] previewBuffer;

    /**
     * Set by the first preview frame and cleared by releaseCamera; it decides what onDrawFrame
     * does.
     */
    private boolean previewing;

    protected int rotationDegree = 0;


    protected float lowAngle = 91;
    protected float highAngle = 181;

    /**
     * Result of the last initCamera, cleared by releaseCamera; the zoom, exposure, picture-size
     * and flash setters need it together with a non-null camera.
     */
    private boolean cameraOpened = false;

    private Size frontCameraMaxSize;

    public DPVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String videoPath) {
        // Null or empty input is ignored and the previous path is kept.
        if (!TextUtils.isEmpty(videoPath)) {
            this.videoPath = videoPath;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public String getRecordVideoPath() {
        return videoPath;
    }


    /**
     * Created with the view and released and nulled in onPause; after that, releaseMediaRecorder
     * skips it.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();

    @Override
    public void onPause() {
        super.onPause();
        // The manager is released when a camera is held or when the last open did not succeed.
        // This happens before releaseCamera, which nulls the camera and drops the manager.
        if (camera != null || (!cameraOpened)) {
            getCameraManager().release();
        }
        releaseMediaRecorder();
        RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "releaseCamera start");
        releaseCamera();
        RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "releaseCamera end");
    }

    /**
     * 0 selects video configuration in openCamera and any other value selects picture
     * configuration; it is read only at open time.
     */
    private int shootingMode = 0;

    @Override
    protected int getVideoWidth() {
        // Reports the static preview size, so the base view sizes video from whatever
        // configureVideoCamera chose last.
        return previewWidth;
    }

    @Override
    protected int getVideoHeight() {
        return previewHeight;
    }

    @Override
    protected void onViewReady() {
        // Runs once the base view is ready, because openCamera needs surfaceTexture to be
        // non-null.
        initCamera();
    }

    public Size getFrontCameraMaxSize() {
        return frontCameraMaxSize;
    }

    private boolean initCamera() {
        // Rotation is set before the camera opens, so the renderer uses it from the first frame.
        // The cast below requires the context to be an Activity.
        updateCameraRotation();
        Log.d("DPVideoRecordView", " CameraDisplayOrientation = " + CameraUtils.getDisplayOrientation((Activity) getContext(), cameraId));
        RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "initCamera start");
        boolean openCameraSuccess = openCamera();
        RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "initCamera end ; result = " + openCameraSuccess);
        Log.d("initcamera", "old camera api    " + openCameraSuccess);
        cameraOpened = openCameraSuccess;
        return openCameraSuccess;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until the first preview frame arrives, the texture is still updated so that frames are
        // consumed. Errors are logged rather than thrown, and base drawing is skipped.
        if (!previewing) {
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                RecorderLogger.getInstance().log(DPVideoRecordView.class, ExceptionUtils.getStackTrace(e));
            }

        } else {
            super.onDrawFrame(gl);
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    private void updateCameraRotation() {
        // The back camera uses 90 degrees, or 270 on reversed-landscape devices. The front camera
        // uses 270, and any other id leaves rotation unchanged.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = Rotation.ROTATION_90;
            if (DeviceUtils.isReversedLandscape()) {
                rotation = Rotation.ROTATION_270;
            }
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = Rotation.ROTATION_270;
        }
    }

    protected boolean openCamera() {
        // open the camera
        RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "init camera");
        try {
            // If the texture is missing, the opened camera stays in the field and is freed later
            // by releaseCamera. Any exception from here on is caught below and yields false.
            camera = Camera.open(cameraId);
            if (camera != null && surfaceTexture != null) {
                if (shootingMode == 0) {
                    configureVideoCamera();
                } else {
                    configurePictureCamera();
                }

                // Parameters are read after configuration, so the buffer size matches the preview
                // size that was just set.
                camera.setDisplayOrientation(CameraUtils.getDisplayOrientation((Activity) getContext(), cameraId));
                camera.setPreviewTexture(surfaceTexture);
                Camera.Parameters params = CameraUtils.getParameters(camera);
                // The size is 12 bits per pixel of the chosen preview size, e.g.
                // 1280 * 720 * 3 / 2 = 1,382,400 bytes.
                int bufferSize = params == null ? 0 : params.getPreviewSize().width * params.getPreviewSize().height * 3 / 2;
                if (params != null && (previewBuffer == null || previewBuffer.length != bufferSize)) {
                    // Allocated on the first open that can read parameters; later opens reuse it
                    // unless the preview size changed.
                    previewBuffer = new byte[bufferSize];
                }
                // With setPreviewCallbackWithBuffer the camera delivers frames only into queued
                // buffers, so onPreviewFrame must queue this one again.
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(this);
                camera.startPreview();
                return true;
            } else {
                RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "status error ; camera is not null : " + (camera == null) + " ; mSurfaceTexture is not null : " + (surfaceTexture == null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            RecorderLogger.getInstance().log(DPVideoRecordView.class, "DPVideoRecordView", "e = " + ExceptionUtils.getStackTrace(e));
        }
        return false;
    }

    private void configureVideoCamera() {
        if (camera != null) {
            Camera.Parameters params = CameraUtils.getParameters(camera);
            if (params == null) {
                RecorderLogger.getInstance().logError(DPVideoRecordView.class, "setVideoCameraParams fail ,params is null");
                return;
            }
            // These loops only log the supported sizes and rates and do not affect the choice.
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            for (Camera.Size previewSize : previewSizes) {
                Log.d("supportPreviewSize", "width :" + previewSize.width + "    height : " + previewSize.height + "    rate  :" + 1.0f * previewSize.width / previewSize.height);
            }

            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            for (Camera.Size pictureSize : pictureSizes) {
                Log.d("supportPictureSize", "width :" + pictureSize.width + "    height : " + pictureSize.height + "    rate  :" + 1.0f * pictureSize.width / pictureSize.height);
            }

            for (Integer rate : params.getSupportedPreviewFrameRates()) {
                Log.d("DPVideoRecordView", "preview frame rate:" + rate);
            }

            List<int[]> vr = params.getSupportedPreviewFpsRange();
            for (int i = 0; i < vr.size(); i++) {
                int[] pair = vr.get(i);
                Log.d("DPVideoRecordView", "==============================");
                for (int j = 0; j < pair.length; j++) {
                    Log.d("DPVideoRecordView", "preview fps:" + pair[j]);
                }
            }

            // Preview and picture sizes use the same rule: exactly 1280x720 if it is listed,
            // otherwise the narrowest size that is near 16:9 and at least 1280 wide.
            Size previewSize = selectPreviewSize(previewSizes, (float) 16 / 9, 1280);
            Size videoSize = selectPreviewSize(pictureSizes, (float) 16 / 9, 1280);
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;

            int width = videoSize.width;
            int height = videoSize.height;

            params.setPreviewSize(previewWidth, previewHeight);
            params.setPictureSize(width, height);
            Log.d("DPVideoRecordView", String.format("PreviewSize Width %dx Height %d", width, height));

            // Continuous video focus is preferred and auto focus is the fallback; otherwise the
            // device default stays.
            if (params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            CameraUtils.setParameters(camera, params);
        }
    }

    /**
     * Sorts the caller's list in place. Example without 1280x720: 640x480, 1280x960, 1440x1080 and
     * 1920x1080 are sorted by width. The first three have ratio 1.33, which is 0.44 away from
     * 1.78, so the index reaches 3 and 1920x1080 is chosen. If nothing matches, the index equals
     * the size and the narrowest entry is returned. An empty list makes get(0) throw.
     */
    private Size selectPreviewSize(List<Camera.Size> previewSizes, float rate, int minWidth) {
        Size previewSize = null;
        for (int i = 0; i < previewSizes.size(); i++) {
            if (previewSizes.get(i).width == defaultWidth && previewSizes.get(i).height == defaultHeight) {
                previewSize = previewSizes.get(i);
                return previewSize;
            }
        }
        Collections.sort(previewSizes, new AscendingSizeComparator());
        int result = 0;
        for (Size size : previewSizes) {
            if (size.width >= minWidth && isAspectRatioMatch(size, rate)) {
                break;
            }
            result++;
        }
        if (result != previewSizes.size()) {
            previewSize = previewSizes.get(result);
        } else {
            previewSize = previewSizes.get(0);
        }
        return previewSize;
    }

    private boolean isAspectRatioMatch(Size size, float rate) {
        // With a target of 16/9 (about 1.78), ratios from 1.58 to 1.98 pass, so 5:3 (1.67) matches
        // and 4:3 (1.33) does not.
        return Math.abs((float) size.width / size.height - rate) < 0.2;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first frame switches onDrawFrame to full rendering.
        previewing = true;
        if (previewFrameListener != null) {
            // The listener gets the shared buffer before it is queued again. After this method
            // returns, the camera may overwrite it.
            previewFrameListener.onFrame(data);
        }
        if (this.camera != null) {
            // The buffer is queued again only while a camera is held, so no frames follow after
            // release.
            this.camera.addCallbackBuffer(data);
        }
    }

    public void setPreviewCallback(PreviewFrameListener previewFrameListener) {
        this.previewFrameListener = previewFrameListener;
    }

    public void setRotationDegree(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }

    /**
     * A stopPreview failure is caught so that release is still attempted. Both callback kinds are
     * cleared before release, and dropping the manager makes the next getCameraManager build a new
     * one.
     */
    protected void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewing = false;
            try {
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cameraManager = null;
            Log.d("DPVideoRecordView", "releaseCamera");
        }
        // Cleared even when no camera was held.
        cameraOpened = false;
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // The listener is cleared before release, and the field is nulled only if release
            // succeeds.
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AscendingSizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // Compares widths only, so sizes of equal width keep their relative order under
            // Collections.sort.
            return lhs.width == rhs.width ? 0 : lhs.width > rhs.width ? 1 : -1;
        }
    }

    public interface PreviewFrameListener {

        /**
         * Receives the camera's shared preview buffer, not a copy.
         */
        void onFrame(byte[] arg0);
    }

    public CameraManager getCameraManager() {
        // Built lazily with the application context. Every call pushes the current camera
        // (possibly null), the screen size as preview size and the camera id, so the manager
        // follows a reopened camera.
        if (cameraManager == null) {
            cameraManager = new CameraManager(getContext().getApplicationContext());
        }
        cameraManager.setCamera(camera);
        cameraManager.setPreviewSize(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        cameraManager.setCameraId(cameraId);
        return cameraManager;
    }

    public void setZoom(float zoom) {
        // Does nothing unless a camera is held and the last open succeeded; the getters below
        // return 0 in that case.
        if (camera != null && cameraOpened) {
            CameraManager mgr = getCameraManager();
            mgr.setZoom(zoom);
        }
    }

    public float getZoom() {
        if (camera != null && cameraOpened) {
            return getCameraManager().getZoom();
        }

        return 0.0f;
    }

    public void setExposureCompensation(float ratio) {
        if (camera != null && cameraOpened) {
            // Clamps the ratio to between 0 and 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            if (ratio > 1.0f) {
                ratio = 1.0f;
            } else if (ratio < 0.0f) {
                ratio = 0.0f;
            }
            getCameraManager().setExposureCompensation(ratio);
        }
    }

    public float getExposureCommpensation() {
        if (camera != null && cameraOpened) {
            return getCameraManager().getExposureCompensation();
        }

        return 0.0f;
    }

    public void setPicSizeRate(float picSizeRate) {
        if (camera != null && cameraOpened) {
            getCameraManager().setPicSizeRate(picSizeRate);
        }
    }

    public void setPictureRotationDegree(int rotationDegree) {
        // Unlike the other setters this has no open check, so it builds the manager even when no
        // camera is held.
        getCameraManager().setPictureRotationDegree(rotationDegree);
    }

    /**
     * Sorts in place by width, largest first, and returns the widest size near the ratio. For
     * 4032x3024, 3840x2160 and 1920x1080, 4032x3024 (1.33) fails and 3840x2160 is chosen. If none
     * match, the widest size is returned.
     */
    private Size selectPictureSize(List<Size> pictureSizes, float rate) {
        int result = 0;
        Collections.sort(pictureSizes, new DescendingSizeComparator());
        for (Size size : pictureSizes) {
            if (isAspectRatioMatch(size, rate)) {
                break;
            }
            result++;
        }
        if (result != pictureSizes.size()) {
            return pictureSizes.get(result);
        }
        return pictureSizes.get(0);
    }

    private class DescendingSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareSizes(lhs,rhs);
        }

        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            // The signs are reversed compared with AscendingSizeComparator, which gives
            // widest-first order.
            return (lhs.width == rhs.width) ? 0 : ((lhs.width > rhs.width) ? -1 : 1);
        }

    }


    protected void configurePictureCamera() {
        if (camera != null) {
            Camera.Parameters params = CameraUtils.getParameters(camera);
            if (params == null) {
                RecorderLogger.getInstance().logError(DPVideoRecordView.class, "setPictureCameraParams fail ,params is null");
                return;
            }
            List<Size> previewSizes = params.getSupportedPreviewSizes();
            List<Size> pictureSizes = params.getSupportedPictureSizes();

            // The preview size follows the video rule, while the picture takes the widest size
            // near 16:9 instead of the narrowest.
            Size previewSize = selectPreviewSize(previewSizes, (float) 16 / 9, 1280);
            Size pictureSize = selectPictureSize(pictureSizes, (float) 16 / 9);
            int width = pictureSize.width;
            int height = pictureSize.height;

            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(width, height);
            Log.d("DPVideoRecordView", String.format("picture previewSize Width %d Height %d", width, height));

            // Here the focus and flash lists are null-checked before use; continuous picture focus
            // is preferred, with auto focus as the fallback.
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)){
                params.setFlashMode(flashMode);
            }

            CameraUtils.setParameters(camera, params);
        }
    }

    public void setShootingMode(int shootingMode) {
        // Takes effect on the next openCamera, since only that method reads it.
        this.shootingMode = shootingMode;
    }

    public void setFlashMode(String flashMode) {
        // Stored for the next picture configuration, and also pushed through the manager now if
        // the camera is open.
        this.flashMode = flashMode;
        if (camera!= null && cameraOpened) {
            getCameraManager().setFlashMode(flashMode);
        }
    }
}

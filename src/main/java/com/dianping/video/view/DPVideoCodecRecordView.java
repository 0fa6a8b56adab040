/*
 * Records the camera preview through a MediaRecorderUnit, with frame timestamps divided by a
 * playback speed. startRecord and stopRecord only flip a flag; onDrawFrame, on the GL thread,
 * passes each frame to recordFrame, which turns a change of that flag into opening or closing a
 * recorder session. A session reads the paths, sizes, orientation and current EGL context at its
 * first frame, so settings must be in place before that frame. The recorder's ready and error
 * callbacks are forwarded to the listener.
 */
package com.dianping.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.os.Build;
import android.util.AttributeSet;

import com.dianping.video.model.RenderItem;
import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.recorder.MediaRecorderUnit;
import com.dianping.video.util.DeviceUtil;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterWrapper;
import com.dianping.video.videofilter.renderformat.RenderFormat;
import com.dianping.video.videofilter.renderformat.RenderFormatBuilder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 支持合成，变速的摄像机录制接口
 * 可以分片录制或一次性录制
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DPVideoCodecRecordView extends DPVideoRecordView {
    /**
     * Created in the constructor; every frame is handed to it.
     */
    private MediaRecorderUnit recorderUnit;
    /**
     * 0 means no open session; 1 and 2 are both treated by recordFrame as an open session.
     */
    private int recordState;
    /**
     * Preview timestamps are divided by this value, so 2.0 turns 1,000,000,000 into 500,000,000.
     */
    private double speed = 1.0;
    private String cacheDir;
    private String encodeVideoPath;
    /**
     * Values of zero or less fall back to the base view's getters when they are read.
     */
    private int surfaceWidth, surfaceHeight;
    private int videoWidth, videoHeight;
    private int videoOrientation;

    private boolean recording;
    private RecordingStatusListener recordingStatusListener;

    private RecordType recordType = RecordType.Multiple;

    public DPVideoCodecRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCamera();
    }

    private void initCamera() {
        recorderUnit = new MediaRecorderUnit(MediaRecorderUnit.MediaType.Video);
        // The recorder's ready signal is reported to the listener as a finished recording.
        recorderUnit.setReadyCallback(new MediaRecorderUnit.ReadyCallback() {
            @Override
            public void onReady() {
                if (recordingStatusListener != null) {
                    recordingStatusListener.onRecordFinished();
                }
            }
        });

        recorderUnit.setErrorCallback(new MediaRecorderUnit.ErrorCallback() {
            @Override
            public void onError() {
                if (recordingStatusListener != null) {
                    // The recorder's error carries no detail, so the listener always gets code 0
                    // and a null message.
                    recordingStatusListener.onError(0, null);
                }
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // With Nomal, recordFrame never runs, so startRecord has no effect.
        if (recordType == RecordType.Multiple || recordType == RecordType.SupportAll) {
            recordFrame(textureId, (long) (surfaceTexture.getTimestamp() / speed));
        }
    }

    public void setSupportMergingRecord(boolean isSupport) {
        recorderUnit.setMergeEnabled(isSupport);
    }

    public void setMediaType(MediaRecorderUnit.MediaType mediaType) {
        recorderUnit.setMediaType(mediaType);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void setRotationDegree(int degree) {
        super.setRotationDegree(degree);
        // Called only to refresh videoOrientation; the return value is dropped.
        getOrientation();
    }

    /**
     * Maps the preview rotation to the encoder orientation, 180 degrees apart on reversed devices:
     * rotation 90 gives 0, or 180 if reversed. Any other rotation leaves the field as it was.
     */
    private int getOrientation() {
        if (rotationDegree == 0) {
            if (DeviceUtil.isOrientationReversed()) {
                videoOrientation = 270;
            } else {
                videoOrientation = 90;
            }
        } else if (rotationDegree == 90) {
            if (DeviceUtil.isOrientationReversed()) {
                videoOrientation = 180;
            } else {
                videoOrientation = 0;
            }
        } else if (rotationDegree == 180) {
            if (DeviceUtil.isOrientationReversed()) {
                videoOrientation = 90;
            } else {
                videoOrientation = 270;
            }
        } else if (rotationDegree == 270) {
            if (DeviceUtil.isOrientationReversed()) {
                videoOrientation = 0;
            } else {
                videoOrientation = 180;
            }
        }
        return videoOrientation;
    }

    /**
     * Kept only until the next setRotationDegree or session start with a rotation of 0, 90, 180 or
     * 270.
     */
    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setEncodeVideoPath(String videoPath) {
        this.encodeVideoPath = videoPath;
    }

    public String getEncodeVideoPath() {
        return encodeVideoPath;
    }

    public void setVideoCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * Frames drawn from now on are recorded; the first one sets up the session.
     */
    public void startRecord() {
        recording = true;
    }

    /**
     * The next frame drawn stops the session.
     */
    public void stopRecord() {
        recording = false;
    }

    public int getPreviewVideoWidth() {
        return getVideoWidth();
    }

    public int getPreviewVideoHeight() {
        return getVideoHeight();
    }

    /**
     * Checks the flag against recordState, so setup runs once per startRecord and stop once per
     * stopRecord.
     */
    private void recordFrame(int textureId, long timestamp) {
        if (recording) {
            if (recordState == 0) {
                int w = videoWidth > 0 ? videoWidth : getVideoWidth();
                int h = videoHeight > 0 ? videoHeight : getVideoHeight();
                int renderWidth = surfaceWidth > 0 ? surfaceWidth : getSurfaceWidth();
                // render height keeps the video's aspect ratio
                int renderHeight = renderWidth * w / h;

                // When merging is on, the output path is not set here; only the session directory
                // is passed on.
                if (!recorderUnit.isMergeEnabled()) {
                    recorderUnit.setOutputPath(encodeVideoPath);
                }
                recorderUnit.setSessionDir(cacheDir);
                recorderUnit.setVideoSize(w, h);

                recorderUnit.setRenderSize(renderWidth, renderHeight);
                recorderUnit.setRenderFormat(getRenderStrategy());
                // Works only on the GL thread, where the current context is the one owning the
                // preview texture.
                recorderUnit.setSharedEglContext(EGL14.eglGetCurrentContext(), textureId);

                int videoOrientationTmp = getOrientation();
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && DeviceUtil.isFrontCameraReversed()) {
                    // A reversed front camera turns the picture by another half turn: 270 becomes
                    // 450, then 90.
                    videoOrientationTmp += 180;
                    videoOrientationTmp = videoOrientationTmp % 360;
                }
                recorderUnit.setTargetOrientation(videoOrientationTmp);

                // Video recording starts only once audio capture reports done; recordState becomes
                // 1 at once so later frames don't repeat this setup.
                recorderUnit.startAudioCapture(new MediaRecorderUnit.DoneCallback() {
                    @Override
                    public void onDone() {
                        recorderUnit.startRecord();
                    }
                });
                recordState = 1;
            } else if (recordState == 2) {
                recordState = 1;
            }
        } else if (recordState == 1 || recordState == 2) {
            recorderUnit.stopRecord();
            // Back to 0, so the next startRecord builds a fresh session from the current settings.
            recordState = 0;
        }

        // Runs on every frame passed in, whether or not a session is open.
        recorderUnit.onFrameAvailable(timestamp);
    }

    public long getVideoDuration() {
        // Length of the recorded video track, in microseconds.
        return recorderUnit.getVideoTrackLengthUs();
    }

    public enum RecordType {
        Nomal, Multiple, SupportAll
    }

    /**
     * 设置录制状态监听器
     */
    public void setRecordingStatusListener(RecordingStatusListener recordingStatusListener) {
        this.recordingStatusListener = recordingStatusListener;
    }

    /**
     * 录制状态监听器
     */
    public interface RecordingStatusListener {
        /**
         * 录制完成
         */
        void onRecordFinished();

        /**
         * 录制失败
         */
        void onError(int errorCode, String errorMsg);
    }

    private RenderFormat getRenderStrategy() {
        // A single group holding a single RenderItem whose filter wrapper is built with false;
        // sizes use the same fallback as recordFrame, and frames are center-cropped and flipped
        // vertically for encoding.
        ArrayList<ArrayList<RenderItem>> renderStrategyModels = new ArrayList<>();
        ArrayList<RenderItem> renderStrategyModelList = new ArrayList<>();

        RenderItem model = new RenderItem();
        model.gpuImageFilterWrapper = new GPUImageFilterWrapper(false);
        renderStrategyModelList.add(model);
        renderStrategyModels.add(renderStrategyModelList);
        return (new RenderFormatBuilder("Nomal")).setScaleType(RenderStrategyModel.ScaleType.CENTER_CROP)
                .setRenderMode(renderMode)
                .setSurfaceSize((surfaceWidth > 0 ? surfaceWidth : getSurfaceWidth()), (surfaceHeight > 0 ? surfaceHeight : getSurfaceHeight()))
                .setEncodeMode(true)
                .setFlipVertical(true)
                .setVideoSize((videoWidth > 0 ? videoWidth : getVideoWidth()), (videoHeight > 0 ? videoHeight : getVideoHeight()))
                .build(renderStrategyModels);
    }
}

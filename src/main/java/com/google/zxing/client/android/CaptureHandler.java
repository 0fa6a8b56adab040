/*
 * Steps a three-state machine (PREVIEW, SUCCESS, DONE) that relays between CaptureActivity, the
 * CameraManager and a DecodeThread. The constructor starts the decode thread and, optionally, the
 * preview and a first decode cycle. Message 1 requests another frame, 2 hands a DecodeResult to
 * the activity, and 5 restarts a cycle. quitSynchronously moves to DONE, sends message 4 to the
 * decode thread and waits for it briefly.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Message;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public class CaptureHandler extends Handler {

    private static final String LOG_TAG = "e";

    protected DecodeThread decodeThread;
    protected State state;
    protected CaptureActivity activity;
    protected com.google.zxing.client.android.camera.CameraManager cameraManager;

    protected enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public CaptureHandler(CaptureActivity activity, com.google.zxing.client.android.camera.CameraManager cameraManager, boolean decodeBarcode) {
        this(activity, cameraManager, decodeBarcode, true);
    }

    public CaptureHandler(CaptureActivity activity,
                          com.google.zxing.client.android.camera.CameraManager cameraManager,
                          boolean decodeBarcode,
                          boolean open) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        // Starting in SUCCESS matters because restartPreviewAndDecode acts only from SUCCESS; any
        // other start would make the first restart do nothing.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        // With open false the caller must start the preview itself.
        if (open) {
            cameraManager.startPreview();
        }
        if (decodeBarcode) {
            restartPreviewAndDecode();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                state = State.PREVIEW;
                // Asks for the next frame to go to the decode thread's handler and keeps the state
                // at PREVIEW.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 0);
                break;
            case 2:
                state = State.SUCCESS;
                // SUCCESS lets a later message 5 start another cycle.
                activity.handleDecode((DecodeResult) message.obj);
                break;
            case 5:
                restartPreviewAndDecode();
                break;
        }
    }

    public void quitSynchronously() {
        // Whether a decode was in progress is captured before the state is overwritten and sent as
        // obj of message 4.
        boolean isPreView = state == State.PREVIEW;
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), 4);
        quit.obj = isPreView;
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(2);
        removeMessages(1);
    }

    protected void restartPreviewAndDecode() {
        // Restarts while in PREVIEW or after DONE are ignored: two quick restartPreviewAfterDelay
        // calls start only one cycle.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            Message.obtain(decodeThread.getHandler(), 5).sendToTarget();
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 0);
            activity.drawViewfinder();
        }
    }

}

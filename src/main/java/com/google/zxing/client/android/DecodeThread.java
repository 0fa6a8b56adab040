package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.zxing.client.android.decode.DecoderManager;
import com.google.zxing.client.android.decode.Frame;
import com.google.zxing.client.android.decode.ResultListener;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Looper thread that turns preview frames (message 0: arg1 width, arg2 height, obj the NV21 data)
 * into frames for the decoder tree. Message 5 starts a scan, message 4 quits. While scanning, each
 * frame is handed on at once and the next one asked for (message 1 to the capture handler); the first
 * hit ends the scan and goes to the capture handler as message 2.
 */
final class DecodeThread extends Thread implements ResultListener {

    private final CaptureView view;

    private final CountDownLatch handlerReady = new CountDownLatch(1);

    private Handler handler;

    private DecoderManager decoderManager;

    private int index;

    private volatile boolean scanning;

    DecodeThread(CaptureView view) {
        this.view = view;
    }

    /**
     * The handler of this thread, waiting until the thread has made it.
     */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        decoderManager = new DecoderManager(view.getContext(), this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case 5:
                        scanning = true;
                        view.scanBegin();
                        break;
                    case 4:
                        decoderManager.shutdown();
                        Looper.myLooper().quit();
                        break;
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        if (!scanning) {
            return;
        }
        // The luminance plane leads the NV21 data; the decoders read one byte a pixel.
        byte[] luminance = data.length == width * height ? data : Arrays.copyOf(data, width * height);
        Frame frame = new Frame(index++, SystemClock.elapsedRealtime(), 0).setData(luminance, width, height);
        // The native decoder tree once its library is loaded, the built-in decoder otherwise.
        decoderManager.decode(m.b ? 3 : 0, frame);
        // Locked with onResult so that a request for the next frame never follows the hit.
        synchronized (this) {
            Handler captureHandler = view.getHandler();
            if (scanning && captureHandler != null) {
                Message.obtain(captureHandler, 1).sendToTarget();
            }
        }
    }

    @Override
    public synchronized void onResult(Frame frame, DecodeResult result) {
        Handler captureHandler = view.getHandler();
        if (scanning && captureHandler != null) {
            scanning = false;
            view.scanSuccess();
            Message.obtain(captureHandler, 2, result).sendToTarget();
        }
    }
}

/*
 * Draws the viewfinder over the camera preview. It dims everything outside the camera manager's
 * framing rectangle and outlines the rectangle. While startScan() is in effect, it moves a line
 * down the rectangle by redrawing itself every 40 ms until stopScan() is called. Nothing is drawn
 * until a camera manager is set and has a framing rectangle.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Darkens the preview outside the framing rectangle and runs a scan line inside it while scanning.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY_MS = 40L;

    /**
     * 6 px every 40 ms moves the line about 150 px a second.
     */
    private static final int LINE_STEP_PX = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraManager cameraManager;

    private boolean scanning;

    /**
     * This value persists between draws, so a scan restarted after stopScan() continues from where
     * the line stopped.
     */
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Stops the scan line.
     */
    public void stopScan() {
        scanning = false;
        invalidate();
    }

    /**
     * Starts the scan line.
     */
    public void startScan() {
        scanning = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // getFramingRect() returns null while the camera is closed, which leaves the view blank.
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The alpha byte 0x60 makes the shade partly transparent. The four bands below cover the
        // area above the frame, the strips to its left and right, and the area below it.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(0xFF26C97F);
        // The paint object is shared across draws, so a style change here carries over until it is
        // reset below.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRect(frame, paint);
        // Resetting to FILL here keeps the scan line solid, and it also keeps the dim bands of the
        // next onDraw solid.
        paint.setStyle(Paint.Style.FILL);
        if (scanning) {
            // The modulo wraps the line back to the top. For example, with a frame 400 px high, an
            // offset of 396 becomes (396 + 6) % 400 = 2.
            lineOffset = (lineOffset + LINE_STEP_PX) % frame.height();
            canvas.drawRect(frame.left, frame.top + lineOffset, frame.right, frame.top + lineOffset + 3, paint);
            // Only the frame area is invalidated, so the dimmed surroundings are not redrawn on
            // every animation step.
            postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}

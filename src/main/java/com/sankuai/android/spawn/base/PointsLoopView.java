/*
 * Shows the view's text followed by an animated dot count, cycling through one, two, three and no
 * dots every 600 ms while attached to a window. A Runnable on a Handler rewrites the text on each
 * tick and reposts itself; attaching starts the chain and detaching stops it.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class PointsLoopView extends TextView {

    private static int delayMillis = 600;
    private String text;
    private Runnable loopTask;
    /**
     * Reduced modulo 4 before each use, so values 0, 1, 2 and 3 select one, two, three or no dots.
     */
    int step = 0;
    private boolean paused = true;
    private Handler handler;

    public PointsLoopView(Context context) {
        super(context);
        init();
    }

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsLoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The base text is read once here, so text set later is replaced on the next tick rather
        // than used as a new base.
        text = getText().toString();
        // A just-constructed view has not been laid out, so getWidth() returns 0 here and the
        // width becomes 150 pixels.
        int width = getWidth() + 150;
        setWidth(width);
        handler = new Handler();
        loopTask = new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    step = step % 4;
                    updateDots();
                    step++;
                    if (null != handler) handler.postDelayed(loopTask, delayMillis);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        paused = false;
        // Removing before posting keeps a single chain alive when the view is attached again while
        // a tick is still queued.
        handler.removeCallbacks(loopTask);
        handler.post(loopTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        paused = true;
        handler.removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }

    private void updateDots() {
        switch (step) {
            case 0:
                setText(text + ".");
                break;
            case 1:
                setText(text + "..");
                break;
            case 2:
                setText(text + "...");
                break;
            default:
                setText(text);
                break;
        }
    }

}

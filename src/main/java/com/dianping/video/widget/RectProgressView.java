/*
 * Draws a progress outline along the view's edges: the top edge left to right, then the right edge
 * down, the bottom edge right to left and the left edge up. Each setProgress call becomes a
 * ProgressStepTask that animates from the previous fraction to the new one over the time elapsed
 * since the previous call. Steps queue in pendingAnimations and run one at a time. Every frame
 * scales the fraction into drawnLength and invalidates, and onDraw turns that length into up to
 * four line segments.
 */
package com.dianping.video.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.util.ScreenUtils;

import java.util.List;
import java.util.Vector;

/**
 * 沿矩形绘制的进度条，左上角为起点，顺时针方向递增。
 */
public class RectProgressView extends View{

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    /**
     * 矩形周长
     */
    private int perimeter;

    /**
     * 已绘制长度
     */
    int drawnLength = 0;

    /**
     * Starts below zero, so the first setProgress call only records the time and value and queues
     * no step.
     */
    private float progress = -1;
    private float lastProgress;
    private long lastTimeMillis;

    private boolean paused = false;

    /**
     * Holds queued steps in arrival order; index 0 is the running one, removed when its animator
     * ends.
     */
    private List<Runnable> pendingAnimations = new Vector<>();


    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size and perimeter are captured at the first draw with a positive size and reused
        // afterwards; a 100 by 50 view gives a perimeter of 300.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            perimeter = (viewWidth + viewHeight) * 2;
        }

        if (drawnLength < viewWidth) {
            canvas.drawLine(0, 0, drawnLength, 0, paint);
        } else if (drawnLength < viewWidth + viewHeight) {
            canvas.drawLine(0, 0, viewWidth, 0, paint);
            canvas.drawLine(viewWidth, 0, viewWidth, drawnLength - viewWidth, paint);
        } else if (drawnLength < viewWidth * 2 + viewHeight) {
            canvas.drawLine(0, 0, viewWidth, 0, paint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, paint);
            canvas.drawLine(viewWidth, viewHeight, viewWidth * 2 + viewHeight - drawnLength, viewHeight, paint);
        } else {
            canvas.drawLine(0, 0, viewWidth, 0, paint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, paint);
            canvas.drawLine(viewWidth, viewHeight, 0, viewHeight, paint);
            // The left edge climbs from the bottom: drawnLength 280 of 300 ends it at y = 20.
            canvas.drawLine(0, viewHeight, 0, perimeter - drawnLength, paint);
        }
    }

    public void setProgress(float progress) {
        if (progress == this.progress || paused) {
            return;
        }

        long timeMillis = System.currentTimeMillis();
        if (this.progress < 0) {
            lastTimeMillis = timeMillis;
        }
        this.progress = progress;
        // A step is queued only when time has passed since the previous call, so its duration
        // follows the caller's update rate; a second call in the same millisecond just moves
        // lastProgress.
        if (timeMillis != lastTimeMillis) {
            ProgressStepTask step = new ProgressStepTask();
            step.startValue = lastProgress;
            step.endValue = progress;
            step.duration = timeMillis - lastTimeMillis;
            // Only an empty queue starts the step at once; otherwise the step ahead of it starts
            // it when it ends.
            if (pendingAnimations.size() == 0) {
                step.run();
            }
            pendingAnimations.add(step);
        }
        lastProgress = progress;
        lastTimeMillis = timeMillis;
    }


    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF6527"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dip2px(getContext(), 8.0F));
    }


    private class ProgressStepTask implements Runnable {
        public ValueAnimator animator;
        float startValue;
        float endValue;
        long duration;

        @Override
        public void run() {
            animator = ValueAnimator.ofFloat(startValue, endValue);
            // A negative elapsed time, as from a backward clock change, becomes zero.
            duration = duration >= 0 ? duration : 0;
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!paused) {
                        Float value = (Float) animation.getAnimatedValue();
                        // The fraction is scaled to the perimeter and truncated, e.g. 0.6 of 300
                        // gives 180.
                        drawnLength = (int) (value * perimeter);
                        invalidate();
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Drops the finished step at index 0 and starts the next queued one,
                        // chaining steps in arrival order.
                        pendingAnimations.remove(0);
                        if (pendingAnimations.size() > 0) {
                            pendingAnimations.get(0).run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

}

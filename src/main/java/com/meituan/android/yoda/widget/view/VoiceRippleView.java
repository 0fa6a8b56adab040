/*
 * Draws a stroked circle centred in the view, on top of the base image, whose radius follows
 * incoming amplitude values. Amplitudes arrive through onAmplitude and are posted to the view's
 * thread. There updateRipple scales each one by 1.6 and restarts a 200 ms linear animator from the
 * previous target to the new one. Each animator frame stores the value as the radius in dp and
 * invalidates the view, and the circle is only drawn while active is true.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.UiUtils;
import com.meituan.android.yoda.util.VoiceRecorder;

/**
 * 语音涟漪View
 */
public class VoiceRippleView extends BaseImageView implements ValueAnimator.AnimatorUpdateListener, VoiceRecorder.AmplitudeListener {

    private boolean active = false;
    private Paint strokePaint;

    /**
     * Target radius in dp after scaling; lastAmplitude holds the previous target, where the next
     * animation starts.
     */
    float amplitude = 0f;
    float lastAmplitude = 0f;
    ValueAnimator rippleAnimator;

    /**
     * Latest animated radius in dp, converted to pixels only when drawing.
     */
    private float currentRadius = 0f;
    private long sampleRate;

    /**
     * Colour used when the style gives no yodaVoiceVerifyRippleColor.
     */
    private int rippleColor = 0x2FFFC700;
    /**
     * Stroke width in dp, converted to pixels when the paint is built.
     */
    private float rippleStrokeWidth = 2.0f;

    public VoiceRippleView(Context context) {
        this(context, null);
    }

    public VoiceRippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before initRipple, which copies rippleColor into the paint; the field default is
        // kept when the attribute is not set or no styled array comes back.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRippleView, defStyleAttr, 0);
        if (a != null) {
            rippleColor = a.getColor(R.styleable.VoiceRippleView_yodaVoiceVerifyRippleColor, rippleColor);
            a.recycle();
        }
        initRipple();
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 初始化涟漪效果
     */
    public void initRipple() {

        // Builds the paint from the current rippleColor, so the constructor reads the colour
        // attribute first; calling this again replaces both the paint and the animator.
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(UiUtils.dpToPx(rippleStrokeWidth));
        this.strokePaint.setColor(rippleColor);

        // amplitude is still 0 here, so the animator starts as 0 to 0; updateRipple sets real
        // values before each start.
        rippleAnimator = ValueAnimator.ofFloat(0.0f, amplitude);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.setDuration(200L);
        rippleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each frame lands in onAnimationUpdate, which drives the redraw.
        rippleAnimator.addUpdateListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        super.onDraw(canvas);
        if (active && strokePaint != null) {
            canvas.drawCircle((float) width / 2.0F, (float) height / 2.0F, UiUtils.dpToPx(currentRadius), this.strokePaint);
        }
    }

    /**
     * 涟漪动画外部输入
     */
    @Override
    public void onAmplitude(double amplitude) {
        // The animator and fields are only touched on the view's thread, whatever thread delivers
        // the amplitude.
        post(() -> updateRipple(amplitude));
    }

    /**
     * 从上一次的幅度动画到新的幅度
     */
    private void updateRipple(double level) {
        // Cancel before replacing the values. The new animation starts from the previous target,
        // not from the radius on screen: levels 5 then 10 give targets 8 and 16, so it animates
        // from 8 to 16 dp over 200 ms.
        rippleAnimator.cancel();
        lastAmplitude = amplitude;
        amplitude = (float) (level * 1.6F);
        rippleAnimator.setFloatValues(lastAmplitude, amplitude);
        rippleAnimator.start();
    }

    /**
     * 动画渲染回调
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator was built with float values, so the animated value unboxes to float;
        // invalidate makes onDraw use it.
        this.currentRadius = (float) animation.getAnimatedValue();
        invalidate();
    }
}

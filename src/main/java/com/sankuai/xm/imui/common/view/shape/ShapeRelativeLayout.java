/*
 * A RelativeLayout that hands its shape to a ShapeDelegate. It forwards new layout bounds to the
 * delegate and wraps child drawing between the delegate's before and after calls.
 */
package com.sankuai.xm.imui.common.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout，绘制时交由{@link ShapeDelegate}按{@link Shape}处理。
 */
public class ShapeRelativeLayout extends RelativeLayout implements ShapeOwner {

    private final ShapeDelegate shapeDelegate = new ShapeDelegate(this);

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds reach the delegate only when layout actually changed, so repeated passes at the
        // same size skip it.
        if (changed) {
            shapeDelegate.onLayout(l, t, r, b);
        }
    }

    public Shape getShape() {
        return shapeDelegate.getShape();
    }

    @Override
    public void setShape(Shape shape) {
        shapeDelegate.setShape(shape);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The delegate acts both before and after the children draw, so its work brackets all
        // child drawing.
        shapeDelegate.drawBefore(canvas);
        super.dispatchDraw(canvas);
        shapeDelegate.drawAfter(canvas);
    }

}

/*
 * Edit text whose right compound drawable acts as a button. A finished touch on it runs
 * rightListener, which clears the text through the subclass's clearText unless another listener
 * replaces it.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text input with an action icon at its end (clear, show password); a tap on the icon runs the
 * action, by default clearing the text.
 */
public abstract class BasicInputText extends AppCompatEditText {
    private OnClickListener rightListener = v -> clearText();

    public BasicInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void clearText();

    public void setOnRightCompoundDrawableListen(OnClickListener listener) {
        rightListener = listener;
    }

    public void setToggleDrawable(Drawable drawable) {
        // Only the right slot gets the drawable; the left, top and bottom drawables are cleared.
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // Index 2 is the right drawable, and the hit area is the icon's width left of the right
        // padding: with width 600, padding 20 and a 48-wide icon, a release at x 532 or more
        // counts.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            rightListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}

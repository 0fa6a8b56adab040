/*
 * A RelativeLayout base for controls shown beside a message. `onMeasure` shrinks wrap_content
 * dimensions to the largest visible child plus margins and padding. `dispatchFlags` turns a bit
 * mask into calls to the `onShow`, `onHide`, `onSelect` and `onExtra` hooks, whose default bodies
 * do nothing. `setMessage` stores the message that `getMessage` returns.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.session.entity.Message;

/**
 * 抽象的消息边上的控件
 */
public abstract class AbstractMsgSideView extends RelativeLayout implements SideView {
    @Deprecated
    protected Message message;

    public AbstractMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A dimension is tightened only when its layout param is wrap_content and the parent's
        // spec is not EXACTLY. If neither holds, the superclass measurement stands.
        boolean limitWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
        boolean limitHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        if (!limitWidth && !limitHeight){
            return;
        }
        int padding_hor = getPaddingLeft() + getPaddingRight();
        int padding_ver = getPaddingTop() + getPaddingBottom();
        int mWidth = 0;
        int mHeight = 0;
        // Takes the largest child extent, not the sum, and skips gone children and zero sizes.
        // Children 40 and 30 high with 4-pixel top and bottom margins give 48. Adding 10 pixels of
        // vertical padding yields 58.
        for (int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)continue;
            // Resolves to RelativeLayout's LayoutParams, whose margins are added to each child's
            // size.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (child.getMeasuredHeight() > 0) {
                int child_vert = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                mHeight = child_vert > mHeight ? child_vert : mHeight;
            }
            if (child.getMeasuredWidth() > 0) {
                int child_hor = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                mWidth = child_hor > mWidth ? child_hor : mWidth;
            }
        }
        // Falls back to the superclass's measured size when a dimension is not limited or no child
        // had a positive size.
        int tgtWidth  = mWidth > 0 && limitWidth ? mWidth + padding_hor : getMeasuredWidth();
        int tgtHeight = mHeight > 0 && limitHeight ? mHeight + padding_ver : getMeasuredHeight();
        // Both values must be positive, or the superclass measurement is kept unchanged.
        if (tgtWidth > 0 && tgtHeight > 0){
            setMeasuredDimension(tgtWidth, tgtHeight);
        }
    }

    /**
     * Overrides must call super, or `getMessage` would return a stale message.
     */
    @CallSuper
    @Override
    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public void onShow(Message message) {

    }

    @Override
    public void onHide(Message message) {

    }

    @Override
    public void onSelect(Message message) {

    }

    protected void onExtra(Message message){

    }

    @CallSuper
    public final void dispatchFlags(Message message, int flags){
        if (hasFlag(flags, 1)){
            onShow(message);
        }
        if (hasFlag(flags, 2)){
            onHide(message);
        }
        if (hasFlag(flags, 4)){
            onSelect(message);
        }
        if (hasFlag(flags, 8)){
            onExtra(message);
        }
    }

    boolean hasFlag(int flags, int flag){
        // True only when every bit of `flag` is set in `flags`.
        return (flags & flag) == flag;
    }

    protected Message getMessage(){
        return message;
    }
}

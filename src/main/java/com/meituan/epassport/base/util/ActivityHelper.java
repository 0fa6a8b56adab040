/*
 * Guesses whether the soft keyboard is up from each global layout of an activity's decor view, and
 * tells the listener only when that guess flips. setActivity must come first, as it sets the root
 * and registers the callback.
 */
package com.meituan.epassport.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells an activity when the soft keyboard opens or closes, judged by how much of the window the
 * visible frame loses.
 */
public class ActivityHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private View root;
    private boolean keyboardVisible;
    private OnVisibilityChangedListener listener;

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visibility);
    }

    public void setActivity(Activity activity) {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setVisibilityListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        // Shown when over a quarter of the height is hidden: height 2000px and frame bottom 1400px
        // give 600 > 500, so true; a zero height reads as hidden.
        boolean visible = height > 0 && height - frame.bottom > height / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }
}

/*
 * ScrollView whose measured height is capped at a fixed share of the screen height. Content taller
 * than the cap scrolls inside it instead of making the view grow.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.meituan.qcs.r.dart_exception_hint.util.ScreenUtil;

/**
 * 自定义ScrollView 可自适应高度
 */
public class QcsInflateAreaLayout extends ScrollView {
    /**
     * Static, so all instances share one cap, and each new instance recomputes it from its own
     * context's screen height.
     */
    private static int maxHeight = 0;

    public QcsInflateAreaLayout(@NonNull Context context) {
        this(context, null);
    }

    public QcsInflateAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QcsInflateAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 最大高度取屏幕高度的 0.68 倍
     */
    private void init() {
        Context context = getContext();
        maxHeight = (int) (ScreenUtil.getScreenHeight(context) * 0.68);
        // Draws scrollbars over the content instead of reserving padding for them.
        setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Only the size is capped; the mode is kept. On a 2000 px screen the cap is 1360, so
        // AT_MOST 1800 becomes AT_MOST 1360 while AT_MOST 900 stays as it is.
        int result = size > maxHeight ? maxHeight : size;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(result, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

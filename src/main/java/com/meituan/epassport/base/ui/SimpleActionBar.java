/*
 * Builds the bar in code rather than from a layout: a hidden back arrow followed by the title,
 * both in one horizontal row. The title text comes from the android:title attribute and setTitle
 * can replace it; the arrow appears only after init or setBackListener, and setBackListener also
 * decides what its taps do.
 */
package com.meituan.epassport.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;

/**
 * Top bar of the SDK's screens: the title (android:title in the layout) and, once init() or
 * setBackListener() ran, a back arrow that leaves the screen unless a back listener is set.
 */
public class SimpleActionBar extends LinearLayout {
    private final ImageView backView;
    private final TextView titleView;
    private OnClickListener backListener;

    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.epassport_action_bar_padding);
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.epassport_ic_back);
        backView.setPadding(padding, padding, padding, padding);
        backView.setVisibility(GONE);
        // With no listener the arrow finishes the host activity; if the view's context is not an
        // Activity, a tap does nothing.
        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.epassport_text_color));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The TypedArray is recycled right after reading, as Android requires of obtained style
        // arrays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleActionBar);
        titleView.setText(a.getString(R.styleable.SimpleActionBar_android_title));
        a.recycle();
    }

    public void init() {
        backView.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Storing the listener also shows the arrow, so callers need not call init too; a null
     * listener brings back the finish behaviour.
     */
    public void setBackListener(OnClickListener listener) {
        backListener = listener;
        init();
    }
}

/*
 * Draws a horizontal step indicator: a numbered circle and a title for each step the adapter
 * reports. render rebuilds every child whenever the adapter or the position changes. The position
 * starts at 0, so the first step is highlighted before setStepPosition is ever called.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.DimensionUtils;

/**
 * The steps of a flow in a row, numbered, the current one and those before it in the theme
 * colour.
 */
public class StepView extends LinearLayout {
    private StepAdapter adapter;
    /**
     * Zero-based index of the current step; it is not range-checked, so a negative value greys
     * every step and one past the end colours them all.
     */
    private int position;

    /**
     * Titles and count of the steps.
     */
    public interface StepAdapter {
        String getStepTitle(int position);

        int getStepCount();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setAdapter(StepAdapter adapter) {
        this.adapter = adapter;
        render();
    }

    public void setStepPosition(int position) {
        this.position = position;
        render();
    }

    private void render() {
        // Children are discarded and rebuilt on each call, so setting either value again never
        // duplicates steps; a null adapter leaves the row empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int padding = DimensionUtils.dp2px(getContext(), 8);
        for (int i = 0; i < adapter.getStepCount(); i++) {
            // e.g. with three steps and position 1, steps 1 and 2 take the theme colour and step 3
            // is grey.
            int color = i <= position ? ThemeConfig.ThemeColors.getThemeColor() : Color.GRAY;
            TextView number = new TextView(getContext());
            number.setText(String.valueOf(i + 1));
            number.setTextColor(Color.WHITE);
            number.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            number.setBackground(circle);
            // A 20 dp square whose oval background turns the number into a circle.
            int size = DimensionUtils.dp2px(getContext(), 20);
            addView(number, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(adapter.getStepTitle(i));
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // This leaves 4 dp between circle and title, and 8 dp before the next circle.
            title.setPadding(padding / 2, 0, padding, 0);
            addView(title);
        }
    }
}

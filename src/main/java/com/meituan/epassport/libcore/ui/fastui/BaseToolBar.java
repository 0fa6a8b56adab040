/*
 * Toolbar subclass that, on construction, sets a white background and a left-arrow navigation icon
 * sized to a 44dp square with 10dp padding. Toolbar does not expose the navigation button
 * directly, so the code finds it by giving it a content description and searching for that text. A
 * centred, single-line title TextView is added only when initTitleView is called. The title
 * setters go through getTitleView and so need that call first.
 */
package com.meituan.epassport.libcore.ui.fastui;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.R;

import java.util.ArrayList;

public class BaseToolBar extends Toolbar {
    private TextView titleView;

    private TextView leftTextView;
    private View rightView;

    public BaseToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so the Toolbar is fully set up before setNavigationIcon creates the
        // navigation button that the sizing code looks up.
        initToolbar();
    }

    private void initToolbar() {
        setBackgroundResource(R.color.color_FFFFFF);
        initNavigationIcon();
    }

    private void initNavigationIcon() {
        setNavigationIcon(R.mipmap.arrow_left);
        // Zeroes the start inset that Toolbar applies when a navigation icon is present, so
        // content begins right after the icon.
        setContentInsetStartWithNavigation(0);
        AppCompatImageButton leftIcon = getLeftIconView();
        if (leftIcon != null) {
            ViewGroup.LayoutParams layoutParams = leftIcon.getLayoutParams();
            int size = dpToPx(44);
            // If the button has no layout params yet, new ones are made. Either way, width and
            // height are then forced to the same square size.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(size, size);
            }
            layoutParams.width = size;
            layoutParams.height = size;
            int padding = dpToPx(10);
            leftIcon.setPadding(padding, padding, padding, padding);
            leftIcon.setLayoutParams(layoutParams);
        }
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 10dp gives
        // 27.5 + 0.5, which truncates to 28px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Each call creates and adds a new TextView and only moves the field's reference, so an
     * earlier title view stays in the toolbar.
     */
    public TextView initTitleView() {
        titleView = createTitleView();
        addView(titleView);
        return titleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Throws NullPointerException if initTitleView has not been called, because titleView starts
     * as null.
     */
    public void setTitleText(CharSequence text) {
        getTitleView().setText(text);
    }

    public void setTitleSize(float size) {
        getTitleView().setTextSize(size);
    }

    public void setTitleColor(int color) {
        getTitleView().setTextColor(color);
    }

    public View getRightView() {
        return rightView;
    }

    private TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // 17 is Gravity.CENTER: CENTER_HORIZONTAL (1) combined with CENTER_VERTICAL (16).
        titleView.setGravity(17);
        titleView.setTextColor(getResources().getColor(R.color.color_222333));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Toolbar.LayoutParams with CENTER gravity centres the title across the bar rather than
        // placing it after the navigation button.
        layoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    @Nullable
    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * 通过导航按钮的 contentDescription 查找左侧图标按钮
     *
     * @return 左侧图标按钮，找不到时为 null
     */
    @Nullable
    public AppCompatImageButton getLeftIconView() {
        // Replaces any navigation content description a caller set earlier, because that
        // description is the key used for the search below.
        setNavigationContentDescription("navigation_icon");
        ArrayList<View> outViews = new ArrayList<>();
        // The search can also return other views that carry the same description, so the loop
        // keeps only an AppCompatImageButton.
        findViewsWithText(outViews, "navigation_icon", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews != null && !outViews.isEmpty()) {
            for (View outView : outViews) {
                if (outView instanceof AppCompatImageButton) {
                    return (AppCompatImageButton) outView;
                }
            }
        }
        // Returns null when no navigation icon has been set, because Toolbar only creates the
        // button when an icon is set.
        return null;
    }

    private void setLeftIconViewVisible(boolean visible) {
        Context context = getContext();
        if (context != null) {
            Context activity = unwrapActivity(context);
            // Nothing changes if the context is not an AppCompatActivity or has no support action
            // bar.
            if (activity != null && activity instanceof AppCompatActivity) {
                ActionBar toolbar = ((AppCompatActivity) activity).getSupportActionBar();
                if (toolbar != null) {
                    toolbar.setDisplayHomeAsUpEnabled(visible);
                }
            }
        }
    }

    private Context unwrapActivity(Context context) {
        Context activity = context;

        // Stops at the first FragmentActivity or at the first context that is not a wrapper.
        // AppCompatActivity extends FragmentActivity, so the loop stops there too.
        for (; activity instanceof ContextWrapper && !(activity instanceof FragmentActivity); activity = ((ContextWrapper) activity).getBaseContext()) {
            ;
        }

        return activity;
    }

    public enum RightStyle {
        NORMAL,
        HIGHLIGHT
    }
}

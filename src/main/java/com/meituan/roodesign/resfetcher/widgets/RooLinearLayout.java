/*
 * Linear layout whose background comes from a resource looked up by name. The four-argument
 * constructor, reached from both shorter ones, reads the name, project and XML width and height.
 * It then loads the background through the runtime loader with that size, or, in the layout editor
 * preview, through the edit-mode loader with the project. A missing or empty name leaves the
 * background as the XML set it.
 */
package com.meituan.roodesign.resfetcher.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.roodesign.resfetcher.runtime.EditModeResLoader;
import com.meituan.roodesign.resfetcher.runtime.RuntimeResLoader;
import com.meituan.roodesign.widgets.iconfont.R;

public class RooLinearLayout extends LinearLayout {


    public RooLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RooLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public RooLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The attributes are read without a default style, so only the XML attributes and the
        // theme supply them.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RooLinearLayout);
        String backgroundName = attributes.getString(R.styleable.RooLinearLayout_backgroundName);
        String project = attributes.getString(R.styleable.RooLinearLayout_project);
        // An absent width or height falls back to WRAP_CONTENT.
        int layoutWidth = attributes.getLayoutDimension(R.styleable.RooLinearLayout_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutHeight = attributes.getLayoutDimension(R.styleable.RooLinearLayout_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attributes.recycle();
        if (!this.isInEditMode()) {
            if (!TextUtils.isEmpty(backgroundName)) {
                RuntimeResLoader.loadBackground(this, backgroundName, layoutWidth, layoutHeight);
            }

        } else {
            if (!TextUtils.isEmpty(backgroundName)) {
                EditModeResLoader.loadBackground(this, project, backgroundName);
            }

        }
    }

    /**
     * Runtime loading only, with no size, even in edit mode.
     */
    public void setBackgroundByResName(String backgroundName) {
        if (!TextUtils.isEmpty(backgroundName)) {
            RuntimeResLoader.loadBackground(this, backgroundName);
        }
    }

}

/*
 * Frame layout that takes its background from a named resource instead of a drawable reference. At
 * construction it reads the name, a project and the XML width and height. At run time it hands the
 * name and size to the runtime loader, and in the layout editor preview it passes the project and
 * name to the edit-mode loader. An empty or missing name loads nothing.
 */
package com.meituan.roodesign.resfetcher.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.roodesign.resfetcher.runtime.EditModeResLoader;
import com.meituan.roodesign.resfetcher.runtime.RuntimeResLoader;
import com.meituan.roodesign.widgets.iconfont.R;

public class RooFrameLayout extends FrameLayout {

    public RooFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RooFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Passes defStyleRes 0 to the four-argument constructor, which is the only one that reads
        // attributes.
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public RooFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RooFrameLayout, defStyleAttr, 0);
        String backgroundName = attributes.getString(R.styleable.RooFrameLayout_backgroundName);
        String project = attributes.getString(R.styleable.RooFrameLayout_project);
        // getLayoutDimension yields pixels, or the MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // constant. An absent attribute falls back to WRAP_CONTENT.
        int layoutWidth = attributes.getLayoutDimension(R.styleable.RooFrameLayout_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutHeight = attributes.getLayoutDimension(R.styleable.RooFrameLayout_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every needed value is already copied into locals, so the array can be returned to its
        // pool before any loading starts.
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
     * 按名字 设置背景
     *
     * @param backgroundName
     */
    public void setBackgroundByResName(String backgroundName) {
        // Unlike the constructor path, this passes no size and does not check for edit mode.
        if (!TextUtils.isEmpty(backgroundName)) {
            RuntimeResLoader.loadBackground(this, backgroundName);
        }
    }

}

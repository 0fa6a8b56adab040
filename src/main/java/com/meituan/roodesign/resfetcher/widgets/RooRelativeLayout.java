/*
 * Relative layout that loads its background from a named resource. Construction reads the name, a
 * project and the XML width and height, and recycles the attributes. It then hands the name and
 * size to the runtime loader, or, inside the layout editor preview, the project and name to the
 * edit-mode loader. Nothing is loaded when the name is null or empty.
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
import android.widget.RelativeLayout;

import com.meituan.roodesign.resfetcher.runtime.EditModeResLoader;
import com.meituan.roodesign.resfetcher.runtime.RuntimeResLoader;
import com.meituan.roodesign.widgets.iconfont.R;

public class RooRelativeLayout extends RelativeLayout {

    public RooRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RooRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Chains with defStyleRes 0 into the four-argument constructor, which does all the work.
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public RooRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // No default style attribute or resource is given here, so defStyleAttr and defStyleRes
        // reach only the superclass.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RooRelativeLayout);
        String backgroundName = attributes.getString(R.styleable.RooRelativeLayout_backgroundName);
        String project = attributes.getString(R.styleable.RooRelativeLayout_project);
        int layoutWidth = attributes.getLayoutDimension(R.styleable.RooRelativeLayout_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Values are pixel sizes, or -1 for match_parent and -2 for wrap_content, which is also
        // the default.
        int layoutHeight = attributes.getLayoutDimension(R.styleable.RooRelativeLayout_android_layout_height,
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

    public void setBackgroundByResName(String backgroundName) {
        // No size is passed on this path, and edit mode is not checked.
        if (!TextUtils.isEmpty(backgroundName)) {
            RuntimeResLoader.loadBackground(this, backgroundName);
        }
    }


}

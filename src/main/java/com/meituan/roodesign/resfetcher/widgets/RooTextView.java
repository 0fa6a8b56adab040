/*
 * Text view that also takes its background from a resource named in XML. The constructor reads
 * that name, a project and the XML width and height, then recycles the attributes. It loads
 * through the runtime loader with the size, or, in the layout editor preview, through the
 * edit-mode loader with the project. A null or empty name loads nothing.
 */
package com.meituan.roodesign.resfetcher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meituan.roodesign.resfetcher.runtime.EditModeResLoader;
import com.meituan.roodesign.resfetcher.runtime.RuntimeResLoader;
import com.meituan.roodesign.widgets.iconfont.R;

public class RooTextView extends AppCompatTextView {

    public RooTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RooTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read with no default style, so style values passed through defStyleAttr reach only the
        // superclass.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RooTextView);
        String backgroundName = attributes.getString(R.styleable.RooTextView_backgroundName);
        String project = attributes.getString(R.styleable.RooTextView_project);
        int layoutWidth = attributes.getLayoutDimension(R.styleable.RooTextView_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutHeight = attributes.getLayoutDimension(R.styleable.RooTextView_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Recycled before loading, since every value needed is already in locals.
        attributes.recycle();
        if(!this.isInEditMode()) {
            if (!TextUtils.isEmpty(backgroundName)) {
                RuntimeResLoader.loadBackground(this, backgroundName, layoutWidth, layoutHeight);
            }
        }else{
            if (!TextUtils.isEmpty(backgroundName)) {
                EditModeResLoader.loadBackground(this, project, backgroundName);
            }
        }
    }

    public void setBackgroundByResName(String backgroundName) {
        // Later changes load at run time without a size.
        if (!TextUtils.isEmpty(backgroundName)) {
            RuntimeResLoader.loadBackground(this, backgroundName);
        }
    }
}

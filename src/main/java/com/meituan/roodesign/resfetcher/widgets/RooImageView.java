/*
 * Image view that fills its image and background from named resources, or instead draws an
 * icon-font glyph. The constructor reads all attributes first and recycles them. A non-empty
 * android:text then selects the glyph path, which builds an IconFontDrawable from that text,
 * typeface, color and size. Otherwise srcName and backgroundName go to the runtime loader with the
 * XML size, or, in the layout editor preview, to the edit-mode loader with the project. The two
 * setters load by name at any later time.
 */
package com.meituan.roodesign.resfetcher.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meituan.roodesign.resfetcher.runtime.EditModeResLoader;
import com.meituan.roodesign.resfetcher.runtime.RuntimeResLoader;
import com.meituan.roodesign.widgets.iconfont.IconFontDrawable;
import com.meituan.roodesign.widgets.iconfont.R;

public class RooImageView extends AppCompatImageView {

    public RooImageView(Context context, @Nullable AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }

    public RooImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RooImageView, defStyleAttr, 0);
        String backgroundName = attributes.getString(R.styleable.RooImageView_backgroundName);
        String srcName = attributes.getString(R.styleable.RooImageView_srcName);
        String project = attributes.getString(R.styleable.RooImageView_project);
        String iconFontCode = attributes.getString(R.styleable.RooImageView_android_text);
        int layoutWidth = attributes.getLayoutDimension(R.styleable.RooImageView_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutHeight = attributes.getLayoutDimension(R.styleable.RooImageView_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The size defaults to 32dp converted to pixels, so at density 2.0 it is 64 px.
        float iconFontSize = attributes.getDimension(R.styleable.RooImageView_android_textSize,
                dpToPx(context, 32));
        // Without textColor the color is 0, which is fully transparent.
        int iconFontColor = attributes.getColor(R.styleable.RooImageView_android_textColor, 0);
        Typeface typeface = null;
        // If TypedArray cannot supply the font, it is resolved from the same resource id through
        // ResourcesCompat instead, or from the family name when there is no resource id.
        try {
            // 获取字体
            typeface = attributes.getFont(R.styleable.RooImageView_android_fontFamily);
        } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            // A resource id of 0 means the attribute holds no font reference.
            int fontFamilyResId = attributes.getResourceId(R.styleable.RooImageView_android_fontFamily, 0);
            if (fontFamilyResId != 0) {
                typeface = ResourcesCompat.getFont(context, fontFamilyResId);
            } else {
                // Falls back to the system family named by the attribute's string value, in normal
                // style.
                typeface = Typeface.create(attributes.getString(R.styleable.RooImageView_android_fontFamily),
                        Typeface.NORMAL);
            }
        }

        // Recycled only after the typeface lookups, because those still read from the array.
        attributes.recycle();

        // Null or empty text means there is no glyph, so the named image and background are loaded
        // instead.
        if (TextUtils.isEmpty(iconFontCode)) {

            if (!this.isInEditMode()) {
                if (!TextUtils.isEmpty(srcName)) {
                    RuntimeResLoader.loadImage(this, srcName, layoutWidth, layoutHeight);
                }

                if (!TextUtils.isEmpty(backgroundName)) {
                    RuntimeResLoader.loadBackground(this, backgroundName, layoutWidth, layoutHeight);
                }
            } else {
                if (!TextUtils.isEmpty(srcName)) {
                    EditModeResLoader.loadImage(this, project, srcName);
                }

                if (!TextUtils.isEmpty(backgroundName)) {
                    EditModeResLoader.loadBackground(this, project, backgroundName);
                }
            }

        } else {

            /**
             * 加载iconfont
             */

            Drawable drawable = new IconFontDrawable.Builder(context)
                    .setColor(iconFontColor)
                    .setText(iconFontCode)
                    .setTypeface(typeface)
                    .setSize((int) iconFontSize)
                    .build();

            // When a glyph is set, srcName and backgroundName are read but never loaded.
            setImageDrawable(drawable);
        }


    }

    /**
     * Loads the named image without the XML size that the constructor passes.
     */
    public void setImageResourceByResName(String imageResId) {
        if (!TextUtils.isEmpty(imageResId)) {
            RuntimeResLoader.loadImage(this, imageResId);
        }
    }

    public void setBackgroundByResName(String backgroundName) {
        if (!TextUtils.isEmpty(backgroundName)) {
            RuntimeResLoader.loadBackground(this, backgroundName);
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10dp at density 1.75 is 17.5, plus
     * 0.5 gives 18.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return  (int) (dp * scale + 0.5f);
    }
}

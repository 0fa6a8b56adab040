/*
 * Variant of PasswordInputText with different eye icons. It switches visibility through a
 * transformation method instead of the input type, so the keyboard type is left as it is.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.meituan.epassport.R;

public class PrettyPasswordInputText extends PasswordInputText {

    public PrettyPasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        int id = this.checked
                ? R.drawable.epassport_pretty_open_eye_icon
                : R.drawable.epassport_pretty_close_eye_icon;
        setToggleDrawable(getResources().getDrawable(id));
        updateInputType(checked);
    }

    @Override
    protected void updateInputType(boolean checked) {
        // The superclass constructor calls updateInputType, and dynamic dispatch reaches this
        // override there, so the field starts masked with PasswordTransformationMethod.
        if (checked) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Same cursor-to-end step as the parent, skipped when the text is empty.
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }
    }
}

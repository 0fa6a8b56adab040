/*
 * Password field whose right compound drawable toggles between hidden and visible text through the
 * Checkable interface, where checked means visible. setChecked swaps the eye icon and the input
 * type together, and toggle flips the current state.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.meituan.epassport.R;

public class PasswordInputText extends InputClearText implements Checkable {
    protected boolean checked;

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This private setupClearIcon is separate from the private one in InputClearText, so
        // onFinishInflate does not reach it; the constructors call it directly.
        setupClearIcon();
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClearIcon();
    }

    private void setupClearIcon() {
        setOnRightCompoundDrawableListen(v -> toggle());
        // The field starts hidden because checked defaults to false. Only the input type is set
        // here; the toggle icon appears on the first setChecked call.
        updateInputType(isChecked());
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        int id = this.checked
                ? R.drawable.epassport_account_ic_show_password
                : R.drawable.epassport_account_ic_hide_password;
        setToggleDrawable(getResources().getDrawable(id));
        updateInputType(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    protected void updateInputType(boolean checked) {
        if (checked) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so the cursor is put back after the last
        // character. Empty text is skipped.
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }
    }
}

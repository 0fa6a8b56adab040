/*
 * EditText built on BasicInputText that empties its text on request and hands each finished edit
 * to an EditableListener.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.epassport.core.view.basis.BasicInputText;

public class InputClearText extends BasicInputText {

    public interface EditableListener {
        void onEditableChanged(Editable editable);
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void clearText() {
        // Skipping setText when the text is already empty keeps text watchers, such as the one
        // added below, from being notified when there is nothing to clear.
        if (!TextUtils.isEmpty(getText())) {
            setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupClearIcon();
    }

    private void setupClearIcon() {
    }

    public void setOnTextChangedListener(EditableListener editableListener) {
        // Each call adds another watcher and earlier ones stay registered, so calling it twice
        // delivers every change to both listeners. A null listener throws on the first change.
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editableListener.onEditableChanged(s);
            }
        });
    }
}

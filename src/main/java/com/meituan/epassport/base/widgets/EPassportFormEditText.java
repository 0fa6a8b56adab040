/*
 * Compound form field inflated from a layout: left and right containers around an EditText, plus
 * an error line beneath. Every text edit, whether typed or set through setText, hides the error
 * and then reaches the optional TextChangeListener. Errors take two steps, setErrorMsg to store
 * the text and showError to display it, and the label view is created lazily in front of any left
 * views.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;

/**
 * A form field: an input with optional views before and after it (country code, code button, ...)
 * and an error line under it that clears once the user types again.
 */
public class EPassportFormEditText extends LinearLayout {
    private final LinearLayout leftContainer;
    private final LinearLayout rightContainer;
    private final EditText editText;
    private final TextView errorView;
    private String errorMsg;
    private TextView labelView;
    private TextChangeListener textChangeListener;

    public interface TextChangeListener {
        void afterTextChange(Editable text);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated children into this layout, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.epassport_form_edit_text, this, true);
        leftContainer = findViewById(R.id.epassport_form_left);
        rightContainer = findViewById(R.id.epassport_form_right);
        editText = findViewById(R.id.epassport_form_input);
        errorView = findViewById(R.id.epassport_form_error);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);
        editText.setHint(a.getString(R.styleable.EPassportFormEditText_android_hint));
        // Without an inputType attribute the EditText keeps its current type, which is read as the
        // default.
        editText.setInputType(a.getInt(R.styleable.EPassportFormEditText_android_inputType, editText.getInputType()));
        a.recycle();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hiding here means an error lasts only until the next change, including a
                // programmatic setText.
                errorView.setVisibility(GONE);
                if (textChangeListener != null) {
                    textChangeListener.afterTextChange(s);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returned as typed, without trimming.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Only a zero-length input counts as empty; spaces count as text.
     */
    public boolean isInputEmpty() {
        return TextUtils.isEmpty(editText.getText());
    }

    public void addLeftView(View view) {
        leftContainer.addView(view);
    }

    public void addRightView(View view) {
        rightContainer.addView(view);
    }

    /**
     * Stores the text only; nothing is shown until showError.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void showError() {
        // Shows whatever setErrorMsg stored last; if it stored null, the error line shows empty.
        errorView.setText(errorMsg);
        errorView.setVisibility(VISIBLE);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * Routes key listening to the inner EditText, where typed keys arrive, instead of the
     * container layout.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    /**
     * The label before the input, made on first use.
     */
    public TextView getLabelTextView() {
        if (labelView == null) {
            labelView = new TextView(getContext());
            labelView.setTextColor(getResources().getColor(R.color.epassport_text_color));
            labelView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.dp_70));
            labelView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // Index 0 keeps the label before any views given through addLeftView, whatever the
            // call order.
            leftContainer.addView(labelView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return labelView;
    }

    public void setLabelViewText(String text) {
        getLabelTextView().setText(text);
    }

    public void setContentViewHint(String hint) {
        editText.setHint(hint);
    }
}

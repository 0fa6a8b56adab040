/*
 * Compound view that pairs a phone-number input with a CountdownButton for requesting a code.
 * Edits to the input enable the button only when PhoneValidator accepts the number. When a
 * countdown ends, the completion listener re-enables the button if the number is still valid.
 * Clicks are forwarded to a ButtonClickListener, and starting the countdown is left to the caller
 * through startCountdown.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.epassport.R;
import com.meituan.epassport.utils.PhoneValidator;

public class TickerInputText extends LinearLayout {
    public interface ButtonClickListener {
        void onButtonClick(View view);
    }

    private LinearLayout container;
    private CountdownButton countdownButton;
    private InputClearText phoneInput;

    private ButtonClickListener onButtonClickListener;

    public TickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // container is this view itself.
        container = (LinearLayout) inflate(getContext(), getLayoutId(), this);
        countdownButton = (CountdownButton) container.findViewById(R.id.button_getCode);
        phoneInput = (InputClearText) container.findViewById(R.id.phone_number);

        phoneInput.setOnTextChangedListener(editable -> {
            // A valid edit goes through enableGetCode, which defers to resetButton, so typing
            // during a running countdown does not enable the button.
            if (TextUtils.isEmpty(editable.toString()) || !PhoneValidator.isValid(editable.toString())) {
                countdownButton.setEnabled(false);
            } else {
                enableGetCode();
            }
        });
        countdownButton.setCompletionListener(() -> {
            // The number is checked again at completion because it may have changed while the
            // countdown ran.
            if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                if (PhoneValidator.isValid(phoneInput.getText().toString())) {
                    enableGetCode();
                }
            }
        });
        countdownButton.setOnClickListener(v -> {
            // Clicks made before a listener is set are ignored.
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v);
            }
        });
    }

    public String getText() {
        return String.valueOf(phoneInput.getText());
    }

    public void setOnButtonClickListener(ButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public void enableGetCode() {
        countdownButton.resetButton();
    }

    public void startCountdown() {
        countdownButton.startCountdown();
    }

    public void setCountDownButtonText(@StringRes int resId) {
        setCountDownButtonText(getContext().getString(resId));
    }

    public void setCountDownButtonText(String text) {
        countdownButton.setText(text);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.epassport_ticker_input_text;
    }
}

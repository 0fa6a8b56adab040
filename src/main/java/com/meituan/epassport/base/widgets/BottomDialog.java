package com.meituan.epassport.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.meituan.epassport.R;

/**
 * Sheet at the bottom of the login screen offering "forgot account" and "forgot password".
 */
public class BottomDialog extends Dialog {
    private OnDialogActionListener actionListener;

    public interface OnDialogActionListener {
        boolean onForgotAccount();

        boolean onForgotPassword();
    }

    public BottomDialog(Context context, @StyleRes int theme) {
        super(context, theme);
        setContentView(R.layout.epassport_bottom_dialog);
        findViewById(R.id.forgot_account).setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onForgotAccount();
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onForgotPassword();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }

    public void setActionListener(OnDialogActionListener listener) {
        actionListener = listener;
    }

    public void showDialog() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }
}

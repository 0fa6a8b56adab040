package com.meituan.epassport.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;

/**
 * Sheet at the bottom of the login screen offering "forgot account" and "forgot password". A choice the
 * listener does not handle opens the find page: by phone (launch type 2) or by account (launch type 1).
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
            if (actionListener == null || !actionListener.onForgotAccount()) {
                openFindPage(2);
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(v -> {
            dismiss();
            if (actionListener == null || !actionListener.onForgotPassword()) {
                openFindPage(1);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }

    private void openFindPage(int launchType) {
        getContext().startActivity(new Intent(getContext(), EPassportFindPasswordActivity.class)
                .putExtra("launch_type", launchType));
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

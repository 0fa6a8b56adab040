/*
 * Shows the main agreement prompt from dialog_agreement and makes links in its description
 * tappable. Both buttons route to onClick, which dismisses the dialog before telling the listener
 * whether the user agreed or declined.
 */
package com.sankuai.meituan.mtmallbiz.agreement;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;

public class AgreementDialog extends BaseAgreementDialog implements View.OnClickListener {
    @Override
    int getLayoutId() {
        return R.layout.dialog_agreement;
    }
    
    @Override
    void bindViews(View view) {
        TextView tv = (TextView) view.findViewById(R.id.agreement_description_tv);
        // Without LinkMovementMethod, clickable spans in the description text would not react to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.positive_button).setOnClickListener(this);
        view.findViewById(R.id.negative_button).setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no listener, taps return before dismiss(), and since the base class makes the
        // dialog non-cancelable, it stays on screen.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.positive_button:
                dismiss();
                listener.onAgree(v);
                break;
            case R.id.negative_button:
                dismiss();
                listener.onDisagree(v);
                break;
            default:
                break;
        }
    }
}

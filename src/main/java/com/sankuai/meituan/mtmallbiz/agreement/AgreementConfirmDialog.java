package com.sankuai.meituan.mtmallbiz.agreement;

import android.annotation.SuppressLint;
import android.view.View;

import com.sankuai.meituan.mtmallbiz.R;

public class AgreementConfirmDialog extends BaseAgreementDialog implements View.OnClickListener {
    @Override
    int getLayoutId() {
        return R.layout.dialog_agreement_confirm;
    }

    @Override
    void bindViews(View view) {
        view.findViewById(R.id.positive_button).setOnClickListener(this);
        view.findViewById(R.id.negative_button).setOnClickListener(this);
    }

    /**
     * Clicks are ignored until a listener is set. Both buttons call dismiss() before the listener, so
     * the listener always runs after it.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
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

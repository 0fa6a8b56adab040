/*
 * Vertical list rebuilt on each setData: old lines are removed and each AccountExData becomes one
 * hint-coloured TextView; an empty list leaves the view empty.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.network.model.AccountExData;

import java.util.List;

/**
 * Lines of "label: value" about an account.
 */
public class AdditionalInformationText extends LinearLayout {
    public AdditionalInformationText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<AccountExData> data) {
        removeAllViews();
        for (AccountExData item : data) {
            TextView line = new TextView(getContext());
            line.setTextColor(getResources().getColor(R.color.epassport_hint_color));
            // The separator is a full-width colon; label and value are joined without a space.
            line.setText(item.getLabel() + "：" + item.getValue());
            addView(line);
        }
    }
}

/*
 * TickerInputText that inflates an alternative layout.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.meituan.epassport.R;

public class PrettyTickerInputText extends TickerInputText {
    public PrettyTickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyTickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // TickerInputText.init calls getLayoutId during construction, so this layout must also
        // contain the button_getCode and phone_number views.
        return R.layout.epassport_pretty_ticker_input_text;
    }
}
